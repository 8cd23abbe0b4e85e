package obbetra.filexpertcore.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * Application-wide helpers: screen metrics, locale, messages and network state.
 */
public class AppUtils {
    private static Application sApp;
    private static String sCountryCode;

    public static void init(Application app) {
        // formatFileSize needs this app, so call init before it.
        sApp = app;
    }

    /** Reads the values that do not change while the process lives. */
    public static void preload() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // For example, en_US gives "us", and a locale with no country, such as "fr", gives "fr".
        sCountryCode = (country.length() > 0 ? country : locale.getLanguage()).toLowerCase(Locale.US);
    }

    /** Plugin screens open full screen; a screen that needs the status bar clears the flag after. */
    public static void initActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Lower-case country of the default locale, or its language when it names no country. */
    public static String getCountryCode() {
        // Computed on first use when preload was not called. A later locale change is not picked
        // up.
        if (sCountryCode == null) {
            preload();
        }
        return sCountryCode;
    }

    /** A toast has no action, so actionText and action are not shown. */
    public static void showMessage(Activity activity, String message, String actionText, Runnable action) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, and only TYPE_WIFI counts as wifi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the result is null, which both checks read as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String formatFileSize(long size) {
        return Formatter.formatFileSize(sApp, size);
    }
}
