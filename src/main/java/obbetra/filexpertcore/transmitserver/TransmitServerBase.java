package obbetra.filexpertcore.transmitserver;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import obbetra.filexpertcore.PluginApplicationBase;

/**
 * The local HTTP server (loopback address, getPort()) through which the main app reaches the
 * plug-in's files. The request path is the file's path "/accountId/path" in the store:
 * GET path streams the file; PUT path (with Content-Length) writes the body to it, answering
 * "true"; GET path?info answers {"pluginMimeType":..,"pluginFileSize":..} from the listing cache.
 * A file that cannot be read, or has no info, gives 404; a failed write 500.
 */
public abstract class TransmitServerBase {
    private NanoHTTPD server;

    protected abstract int getPluginId();

    protected abstract int getPort();

    protected abstract int getHttpsPort();

    /** Starts the server; one already running is kept, or, with restart, started anew. */
    public void start(boolean restart) {
        // With restart, the running server is stopped first so the new one can take the port.
        if (server != null && server.isAlive()) {
            if (!restart) {
                return;
            }
            server.stop();
        }
        // Bound to the loopback address, so only connections from this device reach it.
        server = new NanoHTTPD(InetAddress.getLoopbackAddress().getHostAddress(), getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return TransmitServerBase.serve(session);
            }
        };
        try {
            // true makes NanoHTTPD's listener a daemon thread. On failure server is left null, so
            // notifyStop and the next start find no server.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            e.printStackTrace();
            server = null;
        }
    }

    public void notifyStop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        PluginApplicationBase app = PluginApplicationBase.getPluginAppBase();
        String path = session.getUri();
        if (session.getMethod() == NanoHTTPD.Method.PUT) {
            // NanoHTTPD keeps header names in lower case, hence the key. A PUT must carry
            // Content-Length, or parseLong throws.
            long length = Long.parseLong(session.getHeaders().get("content-length"));
            boolean done = app.uploadFile(path, session.getInputStream(), length, 0);
            return NanoHTTPD.newFixedLengthResponse(done ? Status.OK : Status.INTERNAL_ERROR,
                    NanoHTTPD.MIME_PLAINTEXT, String.valueOf(done));
        }
        // For every method but PUT, an info query is answered before any streaming.
        if (session.getParms().containsKey("info")) {
            Bundle info = app.getFileInfo(path);
            // A missing MIME type is taken to mean that no info exists for the path.
            if (info.getString("pluginMimeType") == null) {
                return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, path);
            }
            return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", "{\"pluginMimeType\":\""
                    + info.getString("pluginMimeType") + "\",\"pluginFileSize\":" + info.getLong("pluginFileSize") + "}");
        }
        InputStream in = app.getFileInputStream(path);
        if (in == null) {
            return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, path);
        }
        // Chunked because no length is known for the stream.
        return NanoHTTPD.newChunkedResponse(Status.OK, "application/octet-stream", in);
    }
}
