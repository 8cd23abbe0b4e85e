/*
 * Runnable that reports the activity's pid through the shared StatisticsUtil. PluginMainActivity
 * runs it on a separate thread at startup.
 */
package obbetra.filexpertcore.activity;

import obbetra.filexpertcore.FeApplicationBase;

class PidReportTask implements Runnable {
    final PluginMainActivity activity;

    PidReportTask(PluginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FeApplicationBase.getUtil().reportPid(null,
                activity.getPid());
    }
}
