/*
 * Application base whose onCreate publishes itself as the static application, creates the
 * statistics helper, initializes AppUtils, fills the map from plugin keys to display names and
 * preloads AppUtils. The rest is process-wide static state: a notification id counter, the
 * statistics helper and a lazily created set of installed plugin names. Subclasses supply
 * getPluginId.
 */
package obbetra.filexpertcore;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import java.util.HashSet;

import obbetra.filexpertcore.utils.AppUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsUtil;

public abstract class FeApplicationBase extends Application
{
	public static final String FE_PACKAGE = "obbetra.filexpert";
	public static final String FE_MAIN_ACT_PACKAGE = "obbetra.filexpert.MainClassActivity";

	//以下常量代表不同的消息
	public static final int START_ACTIVITY = 309;
	public static final int CHANGE_WIRELESS_SETTINGS = 310;
	public static final int QKSEND_PICK_CONTACT = 311;
	public static final int QKSEND_PICK_FILE = 312;
	public static final int CHOICE_WIFI_RECEIVE_DIR = 313;
	public static final int APP_BACKUP_DIR = 314;
	public static final int CHECK_DONATE_PLUGIN_LISTENER = 315;
	//传递任务id的Intent额外内容字段名称
	public static final String INTENT_OPERATION_TASK_ID = "intent_operation_task_id";

	//对于通知管理器而言必须设定一个notify id来管理每个通知，用于取消、更改、保持不变
	private static int NOTIFY_ID = 276;
	private static StatisticsUtil util;

	protected static ArrayMap<String,String> pluginName;
	public static FeApplicationBase application;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The static instance is set first, because AppUtils.init and initPluginNames both read it.
		application = this;
		// Created before AppUtils.init, so getUtil returns non-null once onCreate has run.
		util = new StatisticsUtil(this,"obbetra.filexpertcore.contentprovider.statistics");
		AppUtils.init(application);
		initPluginNames();
		AppUtils.preload();
	}

	public static int getNotifyId()
	{
		// Returns the counter and then advances it: successive calls give 276, 277, 278 and so on.
		return NOTIFY_ID++;
	}

	public static FeApplicationBase getApplication()
	{
		return application;
	}

	public static StatisticsUtil getUtil(){
		return util;
	}
	// 已安装的插件名
	private static HashSet<String> installedPlugin;

	public static HashSet<String> getInstalledPlugin() {
		// Created on first use, so callers never get null; the live set is returned, so additions
		// made through it are seen by every caller.
		if(installedPlugin == null){
			installedPlugin = new HashSet<>();
		}
		return installedPlugin;
	}
	public static void putInstalledPlugin(String pluginName){
		if(installedPlugin == null){
			installedPlugin = new HashSet<>();
		}
		installedPlugin.add(pluginName);
	}
	public static void clearInstalledPlugin(){
		// Empties the same set object, so references handed out earlier see it emptied too.
		if(installedPlugin != null){
			installedPlugin.clear();
		}
	}

	private void initPluginNames(){
		// Reads strings through the static application, which onCreate assigns first; the map is
		// rebuilt on each call.
		pluginName = new ArrayMap<>();
		pluginName.put("plugin_ftp",application.getString(StringRes.create_ftp_client));
		pluginName.put("plugin_smb",application.getString(StringRes.create_smb_client));
		pluginName.put("plugin_vdisk",application.getString(StringRes.v_disk));
		pluginName.put("plugin_kdisk",application.getString(StringRes.kdriver));
		pluginName.put("plugin_onedrive",application.getString(StringRes.one_driver));
		pluginName.put("plugin_googledrive",application.getString(StringRes.googledriver));
		pluginName.put("plugin_sugarsync",application.getString(StringRes.sugarsync));
		pluginName.put("plugin_box",application.getString(StringRes.boxnet));
		pluginName.put("plugin_dropbox",application.getString(StringRes.dropbox));
		pluginName.put("plugin_yandexdisk",application.getString(StringRes.yandex));
		pluginName.put("plugin_mediafire",application.getString(StringRes.mediafire));
	}
	/**
	 * Instance getter over a static field; it is null until initPluginNames runs.
	 */
	public ArrayMap<String,String> getPluginName(){
		return pluginName;
	}

	public abstract int getPluginId();

}
