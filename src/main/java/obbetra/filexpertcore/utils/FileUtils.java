package obbetra.filexpertcore.utils;

import android.content.Intent;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import obbetra.filexpertcore.FeApplicationBase;

public class FileUtils {
    /** Broadcast (inside this app's package) when the local search index has been built. */
    public static final String ACTION_INDEX_FINISHED = "obbetra.filexpertcore.action.INDEX_FINISHED";

    /** Milliseconds of a date written in the given pattern (English names); 0 when absent or unreadable. */
    public static long parseDate(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            // Locale.US makes month and day names parse as English whatever the device locale.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Lower-case extension without the dot, "" when the name has none. */
    public static String getSuffix(String name) {
        int dot = name.lastIndexOf('.');
        // For example, "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz" and "name." gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** Folders have no suffix. */
    public static String getSuffix(String name, boolean isFile) {
        return isFile ? getSuffix(name) : "";
    }

    public static String getSuffix(File file) {
        return getSuffix(file.getName(), file.isFile());
    }

    /** Null for a folder; a file of unknown type is application/octet-stream. */
    public static String getMimeType(File file) {
        if (file.isDirectory()) {
            return null;
        }
        // MimeTypeMap wants the extension without the dot and in lower case, as getSuffix returns
        // it.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(file.getName()));
        return mime == null ? "application/octet-stream" : mime;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void onIndexFinished() {
        // Nothing is sent before the application object exists.
        FeApplicationBase app = FeApplicationBase.getApplication();
        if (app != null) {
            // setPackage keeps the broadcast within this app's own receivers.
            app.sendBroadcast(new Intent(ACTION_INDEX_FINISHED).setPackage(app.getPackageName()));
        }
    }
}
