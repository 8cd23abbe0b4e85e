/*
 * Turns each battery broadcast into a whole percent for SyncState.
 */
package obbetra.filexpertcore.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps SyncState's battery percent, which canSync and shouldSync compare. */
class BatteryChangeReceiver extends BroadcastReceiver {
    BatteryChangeReceiver(SyncService service) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Scale defaults to 100 and level to 0; integer math truncates, so level 37 of scale 50
        // gives 3700 / 50 = 74.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        SyncState.setBatteryPercent(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
    }
}
