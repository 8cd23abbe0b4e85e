/*
 * Click handler that starts the download flow in the given PluginMainActivity, tagged with the
 * Google source so that downloadFilExpert records which button was pressed.
 */
package obbetra.filexpertcore.activity;

import android.view.View;

import obbetra.filexpertcore.utils.statistics.StatisticsUtil;

class GoogleButtonClickListener implements View.OnClickListener {
    final PluginMainActivity activity;

    GoogleButtonClickListener(PluginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.downloadFilExpert(StatisticsUtil.SOURCE_GOOGLE);
    }
}
