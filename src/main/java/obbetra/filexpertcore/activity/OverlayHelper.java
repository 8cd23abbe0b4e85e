package obbetra.filexpertcore.activity;

import android.app.Activity;

/**
 * Overlay helper of a file browsing activity; BaseActivity creates one per activity.
 */
public class OverlayHelper {
    /**
     * Holds the activity strongly, so the helper must not outlive it.
     */
    private final Activity activity;

    public OverlayHelper(Activity activity) {
        this.activity = activity;
    }
}
