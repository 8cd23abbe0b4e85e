/*
 * A lazily built singleton that holds the application context.
 */
package obbetra.filexpertcore.utils;

import android.content.Context;

/**
 * The instance form of {@link AppUtils} that activities hold (BaseActivity.getAppUtils).
 */
public class AppHelper extends AppUtils {
    private static AppHelper instance;
    private final Context context;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold an
     * activity.
     */
    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins, and later arguments are ignored.
     */
    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }
}
