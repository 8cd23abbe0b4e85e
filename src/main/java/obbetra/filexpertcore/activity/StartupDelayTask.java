/*
 * Timer task that fires after the startup delay and launches the target app through
 * startFileActivity. It does so on a fresh thread when needThreadForLogin is true, and otherwise
 * directly on the Timer's thread.
 */
package obbetra.filexpertcore.activity;

import java.util.TimerTask;

class StartupDelayTask extends TimerTask {

    final PluginMainActivity activity;

    StartupDelayTask(final PluginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.needThreadForLogin()) {
            Thread thread = new Thread(new StartFileActivityTask(this));
            thread.start();
        } else {
            activity.startFileActivity();
        }
    }
}
