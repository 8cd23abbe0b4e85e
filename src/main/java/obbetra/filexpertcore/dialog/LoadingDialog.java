package obbetra.filexpertcore.dialog;

import android.app.Activity;
import android.app.Dialog;

import obbetra.filexpertcore.Layout;

/**
 * The "loading" dialog a screen shows while it waits: a spinner and a short text.
 */
public class LoadingDialog {
    private final Dialog dialog;

    public LoadingDialog(Activity activity) {
        // Not shown here; callers show and dismiss it through getDialog.
        dialog = new Dialog(activity);
        dialog.setContentView(Layout.loading_dlg_layout);
    }

    public Dialog getDialog() {
        return dialog;
    }
}
