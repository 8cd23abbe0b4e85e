/*
 * Watches package broadcasts for this app's own package and reports an install for statistics. A
 * report is made only while a pending install or upgrade flag is set.
 */
package obbetra.filexpertcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.activity.ActivityConstants;
import obbetra.filexpertcore.utils.statistics.StatisticsUtil;

public class PackageStatisticsReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The data URI has the form "package:name", so the text after the colon is the name; for
		// example "package:a.b" gives "a.b".
		String packageName = intent.getData().toString().split(":")[1];
		Log.e("PackageStatistics", "packageName="+packageName);
		String action = intent.getAction();
		StatisticsUtil util = FeApplicationBase.getUtil();
		if(packageName.equals(ActivityConstants.PACKAGE_NAME)){
			if(StatisticsUtil.isPendingInstall() || StatisticsUtil.isPendingUpgrade()){
				int pluginId = FeApplicationBase.getApplication().getPluginId();
				Log.e("PackageStatistics ", "pluginId="+pluginId+" action="+action);
				// Both flags are cleared before the action is checked, so a removed or replaced
				// broadcast also consumes them without reporting.
				StatisticsUtil.setPendingInstall(false);
				StatisticsUtil.setPendingUpgrade(false);
				if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {// 行为移除，即卸载
				}else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
					// The download type is looked up in getDownTypeMap by the current plugin id.
					util.reportInstall(StatisticsUtil.getDownTypeMap().get(pluginId), ActivityConstants.PACKAGE_NAME);
				}else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){// 行为替换，即升级
				}
			}
		}
	}
}
