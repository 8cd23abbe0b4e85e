package obbetra.filexpertcore.sync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the sync code, all wall-clock milliseconds: a run's stamp (also its history flag), the
 * stamp a command without one gets, a run's start, and the time shown on the progress screen.
 */
public final class SyncClock {
    public static long currentTime() { return System.currentTimeMillis(); }

    /**
     * All stamps are wall-clock ms. A clock change can make a later stamp smaller than an earlier
     * one.
     */
    public static long defaultVersion() { return currentTime(); }

    public static long startTime() { return currentTime(); }

    public static long now() { return currentTime(); }

    public static String formatTime(long time) {
        // Builds a new SimpleDateFormat per call, since one instance must not be shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
