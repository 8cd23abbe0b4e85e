/*
 * Minimal login screen. It runs the shared AppUtils setup when created, finishes when back is
 * pressed, and lets callers start the transmit server held by the plugin application object.
 */
package obbetra.filexpertcore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.utils.AppUtils;

public class PluginLoginActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.initActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void startTransmitServer() {
        PluginApplicationBase.getPluginAppBase().startTransmitServer();
    }
}
