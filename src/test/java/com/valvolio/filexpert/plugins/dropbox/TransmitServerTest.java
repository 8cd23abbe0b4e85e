/*
 * Checks the plugin application's HTTP transmit server on port 10004 of the loopback interface. It
 * starts the server twice, then checks a GET of a file, a PUT upload, an ?info query and 404s for
 * missing paths. After close, a connection must fail, and after a restart the uploaded file is
 * served again.
 */
package com.valvolio.filexpert.plugins.dropbox;

import static org.junit.Assert.*;

import com.dropbox.client2.DropboxAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import obbetra.filexpertcore.PluginApplicationBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransmitServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * When a body is given, it is written before the caller reads the response, and the request
     * goes out when the response code is asked for.
     */
    static HttpURLConnection http(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:10004" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes());
        }
        return c;
    }

    /**
     * Returns the body on a 200. Any other status comes back as its code in text, for example
     * "404".
     */
    static String get(String path) throws IOException {
        HttpURLConnection c = http("GET", path, null);
        if (c.getResponseCode() != 200) return "" + c.getResponseCode();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads one byte at a time. toString then decodes with the default charset.
            for (int n; (n = in.read()) >= 0; ) b.write(n);
        }
        return b.toString();
    }

    @Test
    public void getPutInfoAndMissingPathOverPort10004() throws Exception {
        // The store property is set before accountFolder, so the test file lands in the temporary
        // folder.
        System.setProperty("dropbox.store.dir", tmp.getRoot().getPath());
        File store = DropboxAPI.accountFolder("tokT");
        ProviderTest.write(new File(store, "docs/a.txt"), "hello".getBytes());
        int id = ProviderTest.account("t-1", "tokT");
        Robolectric.setupContentProvider(DropboxContentProvider.class);
        // Lists /docs through the provider so its rows exist before the server is asked for that
        // folder.
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(ProviderTest.u(id, "/docs"), null, "parent", null, null);
        PluginApplicationBase app = PluginApplicationBase.getPluginAppBase();
        app.startTransmitServer();
        try {
            // A second start while the server is running must leave it working, because the
            // requests below go to it.
            app.startTransmitServer();
            assertEquals("hello", get("/" + id + "/docs/a.txt"));
            assertEquals(200, http("PUT", "/" + id + "/docs/up.txt", "uploaded").getResponseCode());
            assertEquals("uploaded", ProviderTest.read(new File(store, "docs/up.txt")));
            // ?info answers with JSON holding the same keys as getFileInfo. The size is 5 for
            // "hello".
            assertEquals("{\"pluginMimeType\":\"text/plain\",\"pluginFileSize\":5}", get("/" + id + "/docs/a.txt?info"));
            assertEquals("404", get("/" + id + "/nope.txt"));
            assertEquals("404", get("/" + id + "/nope.txt?info"));
            app.closeTransmitServer();
            try {
                get("/" + id + "/docs/a.txt");
                fail("server still up");
            } catch (IOException expected) {
            }
            // After a restart, the file uploaded earlier is still served, because the PUT wrote it
            // to disk.
            app.startTransmitServer();
            assertEquals("uploaded", get("/" + id + "/docs/up.txt"));
        } finally {
            // Closing in finally frees the port for other tests even when an assertion fails.
            app.closeTransmitServer();
        }
    }
}
