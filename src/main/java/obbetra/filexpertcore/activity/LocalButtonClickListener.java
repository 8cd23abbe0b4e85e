/*
 * Click handler that starts the download flow in the given PluginMainActivity, tagged with the
 * local source so that downloadFilExpert sets the local-click flag.
 */
package obbetra.filexpertcore.activity;

import android.view.View;

import obbetra.filexpertcore.utils.statistics.StatisticsUtil;

class LocalButtonClickListener implements View.OnClickListener {

    final PluginMainActivity activity;

    LocalButtonClickListener(final PluginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.downloadFilExpert(StatisticsUtil.SOURCE_LOCAL);
    }
}
