/*
 * Holds process-wide sync state in static members and gives access to the three stores behind it.
 * Per-file sync rows (path relative to the root, checksum, version, existed and syncing flags)
 * live in the plugin's DatabaseTable. Sync history and per-account settings go through a content
 * provider client created in the static initializer, and a few per-account values live in
 * SharedPreferences named after the account id. Plain static fields hold the running flag, root
 * path, sync Uri, period, battery percent, pending futures and progress per sync id. setRootPath
 * must be called before isSyncing or updateSyncing, because String.replace throws on a null
 * target.
 */
package obbetra.filexpertcore.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.util.concurrent.Future;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.sync.SyncSettingContract;
import obbetra.filexpertcore.database.DatabaseTable;
import obbetra.filexpertcore.utils.AppUtils;

public class SyncState {
	private static boolean running = false;

	/**
	 * Fetched from the plugin application by getSyncTable on first use and cached after that.
	 */
	private static DatabaseTable syncTable;

	private static Uri historyUri;
	private static int pluginId;

	/**
	 * Prefix that isSyncing and updateSyncing remove to turn an absolute path into the stored
	 * insidePath key.
	 */
	private static String rootPath;

	private static Uri syncUri;

	private static long syncPeriod;

	/**
	 * Compared against percentByLevel in shouldSync; a value of 0 lets every power check pass.
	 */
	private static int batteryPercent;

	private static ArrayMap<String, Future<Boolean>> pendingFutures = new ArrayMap<String, Future<Boolean>>();

	/**
	 * Filled lazily by getTask.
	 */
	private static ArrayMap<Integer, SyncProgress> taskMap = new ArrayMap<Integer, SyncProgress>();

	private static ArrayMap<Integer, Object> settingCache = new ArrayMap<Integer, Object>();

	private static ArrayMap<Integer, Integer> percentByLevel = new ArrayMap<Integer, Integer>();

	private static FeContentProviderClient providerClient;

	private static PluginApplicationBase pluginApp;
	static {

		// Keyed by the syncPower setting (0..4). shouldSync lets a sync run only when
		// getBatteryPercent() is above the mapped value, e.g. level 1 maps to 50, so a battery at
		// 60 percent passes and 50 does not. Level 4 maps to 0, so any nonzero percent passes.
		percentByLevel.put(0, 75);
		percentByLevel.put(1, 50);
		percentByLevel.put(2, 25);
		percentByLevel.put(3, 10);
		percentByLevel.put(4, 0);
		// The client, plugin app, history Uri and plugin id are captured once when the class loads
		// and are never refreshed.
		providerClient = new FeContentProviderClient(PluginApplicationBase.getApplication(), "obbetra.filexpertcore.contentprovider.local");
		pluginApp = PluginApplicationBase.getPluginAppBase();
        historyUri= PluginApplicationBase.getPluginAppBase().getSyncHistoryUri();
		pluginId = PluginApplicationBase.getPluginAppBase().getPluginId();
	}

	public static ArrayMap<Integer, Integer> getPercentMap() {
		return percentByLevel;
	}

	public static FeContentProviderClient getProviderClient() {
		return providerClient;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		SyncState.running = running;
	}

	public static DatabaseTable getSyncTable() {
		if (syncTable == null) {
			syncTable = pluginApp.getSyncTable();
		}

		return syncTable;
	}

	public static boolean isExisted(String insidePath) {
		boolean existed = false;

		String[] selectArgs = { insidePath };
		// Matches the exact path given, without stripping the root; returns false when no row
		// exists.
		Cursor c = getSyncTable().query(null, "insidePath = ?", selectArgs, null);

		if (c != null && c.getCount() > 0) {

			c.moveToFirst();
			existed = (c.getInt(c.getColumnIndex("existed")) == 1);

		}

		if (c != null) {

			c.close();
		}

		return existed;
	}

	public static boolean isSyncing(String insidePath) {

		int syncing = 0;

		// String.replace removes every occurrence of rootPath, e.g. root /sdcard/Sync and path
		// /sdcard/Sync/a.txt give /a.txt; a path with no row counts as not syncing.
		String[] selectArgs = { insidePath.replace(rootPath, "") };
		Cursor c = getSyncTable().query(null, "insidePath = ?", selectArgs, null);

		if (c != null && c.getCount() > 0) {

			if (c.moveToFirst()) {
				syncing = c.getInt(c.getColumnIndex("syncing"));
			}

		}

		if (c != null) {

			c.close();
		}

		return syncing == 1;
	}

	public static void markSynced(String insidePath, String checksum, String version, int accountId) {
		// Writes a complete record for the path, marked as present and not syncing.
		ContentValues values = new ContentValues();

		values.put("insidePath", insidePath);
		values.put("checksum", checksum);
		values.put("version", version);
		values.put("accountId", accountId);
		values.put("existed", 1);
		values.put("syncing", 0);
		getSyncTable().replace(values);

	}

	public static void markUnsynced(String insidePath, String checksum, String version, int accountId, int syncing) {
		// Same record as markSynced, but flagged as not present and carrying the caller's syncing
		// value.
		ContentValues values = new ContentValues();
		values.put("insidePath", insidePath);
		values.put("checksum", checksum);
		values.put("version", version);
		values.put("accountId", accountId);
		values.put("existed", 0);
		values.put("syncing", syncing);
		getSyncTable().replace(values);

	}

	public static void updateSyncing(String insidePath, int syncing) {

		insidePath = insidePath.replace(rootPath, "");

		// Only path, existed and syncing are supplied, so the row is written as present whatever
		// it held before.
		ContentValues values = new ContentValues();
		values.put("insidePath", insidePath);

		values.put("existed", 1);
		values.put("syncing", syncing);
		getSyncTable().replace(values);

	}

	public static void deleteEntry(String insidePath) {
		String[] selectArgs = { insidePath };
		getSyncTable().delete("insidePath = ?", selectArgs);

		// Also removes every descendant row: for /a, the LIKE pattern /a/% matches /a/b.txt but
		// not /ab.
		String selection = insidePath + "/%";
		String[] descendantArgs = { selection };
		getSyncTable().delete("insidePath like ?", descendantArgs);

	}

	public static void renameInsidePath(String oldInsidePath, String newInsidePath, String fileVersion) {

		// The rename is delegated entirely to DatabaseTable.updateInsidePath.
		getSyncTable().updateInsidePath("insidePath", oldInsidePath, newInsidePath);

	}

	public static String getVersion(String insidePath) {
		// Stays the empty string when the path has no row.
		String version = "";

		String[] selectArgs = { insidePath };
		Cursor c = getSyncTable().query(null, "insidePath = ?", selectArgs, null);

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				version = c.getString(c.getColumnIndex("version"));
			}

		}

		if (c != null) {

			c.close();
		}

		return version;
	}

	public static void addHistory(long size, int syncType, long historyFlag, int accountId) {
		FeContentProviderClient providerClient = getProviderClient();
		
		// The history provider interprets the selection string and its three arguments. Totals
		// grow by inserting a row with the old totals plus this one: a found row with _size 100
		// and count 2, plus size 50, gives an insert of 150 and 3. With no row, size and a count
		// of 1 are inserted.
		Cursor c = providerClient.query(historyUri, null, "historyFlag", new String[] { String.valueOf(1), String.valueOf(historyFlag), String.valueOf(accountId) },
				null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			long newSize = c.getLong(c.getColumnIndex("_size")) + size;
			int count = c.getInt(c.getColumnIndex("count")) + 1;

			insertHistory(newSize, count, syncType, historyFlag, accountId);
		} else {
			insertHistory(size, 1, syncType, historyFlag, accountId);

		}
		if (c != null) {

			c.close();
		}

	}
	
	public static void insertHistoryIfMissing(int syncType, long historyFlag, int accountId) {
		FeContentProviderClient providerClient = getProviderClient();
		
		// Runs the same query as addHistory and inserts a zero-size, zero-count row only when
		// nothing is found.
		Cursor c = providerClient.query(historyUri, null, "historyFlag", new String[] { String.valueOf(1), String.valueOf(historyFlag), String.valueOf(accountId) },
				null);
		if (c != null && c.getCount() > 0) {
			
		} else {
			insertHistory(0, 0, syncType, historyFlag, accountId);

		}
		if (c != null) {

			c.close();
		}

	}

	public static void insertHistory(long size, int count, int syncType, long historyFlag, int accountId) {
		ContentValues values = new ContentValues();
		values.put("_size", size);
		values.put("count", count);
		values.put("syncType", syncType);
		values.put("historyFlag", historyFlag);
		values.put("accountId", accountId);
		getProviderClient().insert(historyUri, values);
	}

	public static boolean shouldSync(int accountId) {
		// Sync is allowed only when both the network check and the battery check pass.
		boolean batteryAllowed = false;
		boolean shouldUploadByNetwork = false;

		// ONLY_WIFI needs Wi-Fi and WIFI_OR_MOBILE needs any connection; any other setting skips
		// the network check.
		switch (getSyncNetworkSetting(accountId)) {
		case SyncSettingContract.CallKeys.ONLY_WIFI:
			shouldUploadByNetwork = AppUtils.isWifiConnected(pluginApp);
			break;
		case SyncSettingContract.CallKeys.WIFI_OR_MOBILE:
			shouldUploadByNetwork = AppUtils.isNetworkConnected(pluginApp);
			break;
		default:
			shouldUploadByNetwork = true;

		}
		// A zero battery percent always passes the power check. A power level missing from the map
		// always fails it.
		if (getBatteryPercent() != 0) {

			Integer minPercent = getPercentMap().get(getSyncPowerSetting(accountId));
			batteryAllowed = minPercent != null && minPercent < getBatteryPercent();
		} else {
			batteryAllowed = true;
		}

		return shouldUploadByNetwork && batteryAllowed;

	}

	/**
	 * Each getter reads one per-account setting and falls back to its default when the row is
	 * missing; for example, syncPower defaults to 1, which shouldSync maps to a 50 percent
	 * threshold.
	 */
	public static int getSyncDirSetting(int accountId) {

		return getIntSetting("syncDir", accountId, 1);
	}

	public static int getNotSyncFileSetting(int accountId) {

		return getIntSetting("notSyncFile", accountId, 1);
	}

	public static int getSyncNetworkSetting(int accountId) {

		return getIntSetting("syncNetwork", accountId, 0);
	}

	public static int getSyncPowerSetting(int accountId) {

		return getIntSetting("syncPower", accountId, 1);
	}

	public static String getSyncLocalFile(int accountId) {

		return getStringSetting("syncLocalFile", accountId, "");
	}

	public static Uri getSyncNetUri(int accountId) {

		return Uri.parse(getStringSetting("syncNetUri", accountId, ""));
	}

	public static int getSyncNotifySetting(int accountId) {

		return getIntSetting("syncNotify", accountId, 1);
	}

	public static int getSyncErrorNotifySetting(int accountId) {

		return getIntSetting("syncErrorNotify", accountId, 1);
	}
	
	/**
	 * Stays 0 until setSyncFirstComplete stores 1; while it is 0, SyncFileObserver turns every
	 * event into a full sync.
	 */
	public static int getSyncFirstCompleteSetting(int accountId) {

		return getIntSetting("syncFirstComplete", accountId, 0);
	}
	
	
	
	public static void setSyncFirstComplete(int accountId) {

		putIntSetting("syncFirstComplete", 1, accountId);
	}
	
	public static int getIntSetting(String keyName, int accountId, int defaultValue) {
		// When no row is found, the default is written through putIntSetting and then returned, so
		// the first read of a setting also creates it. The plugin id is read fresh here, while the
		// put methods use the one cached at class load.
		int value = defaultValue;

		String pluginId = String.valueOf(PluginApplicationBase.getPluginAppBase().getPluginId());

		String[] selectArgs = { keyName, String.valueOf(accountId), pluginId };
		Cursor c = providerClient.query(SyncSettingContract.ROOT, null, "keyName", selectArgs, null);

		if (c != null && c.getCount() > 0) {

			if (c.moveToFirst()) {
				value = c.getInt(c.getColumnIndex("value"));
			}

		} else {
			putIntSetting(keyName, defaultValue, accountId);
		}

		if (c != null) {

			c.close();
		}

		return value;
	}

	public static String getStringSetting(String keyName, int accountId, String defaultValue) {
		// Follows the same rules as getIntSetting, including storing the default when the setting
		// is missing.
		String value = defaultValue;

		String pluginId = String.valueOf(PluginApplicationBase.getPluginAppBase().getPluginId());
		

		String[] selectArgs = { keyName, String.valueOf(accountId), pluginId };

		Cursor c = providerClient.query(SyncSettingContract.ROOT, null, "keyName", selectArgs, null);

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				value = c.getString(c.getColumnIndex("value"));
			}

		} else {
			putStringSetting(keyName, defaultValue, accountId);
		}
		if (c != null) {

			c.close();
		}

		return value;
	}

	public static void putStringSetting(String keyName, String value, int accountId) {
		ContentValues values = new ContentValues();
		values.put("keyName", keyName);
		values.put("value", value);
		values.put("accountId", accountId);
		values.put("providerId", pluginId);
		// Rows carry the key name, account id and the plugin id cached at class load.
		providerClient.insert(SyncSettingContract.ROOT, values);
	}

	public static void putIntSetting(String keyName, int value, int accountId) {
		ContentValues values = new ContentValues();
		values.put("keyName", keyName);
		values.put("value", value);
		values.put("accountId", accountId);
		values.put("providerId", pluginId);
		providerClient.insert(SyncSettingContract.ROOT, values);
	}

	public static String getRootPath() {
		return rootPath;
	}

	public static void setRootPath(String rootPath) {
		SyncState.rootPath = rootPath;
	}

	public static Uri getSyncUri() {
		return syncUri;
	}

	public static void setSyncUri(Uri syncUri) {
		SyncState.syncUri = syncUri;
	}

	public static long getSyncPeriod() {
		return syncPeriod;
	}

	public static void setSyncPeriod(long syncPeriod) {
		SyncState.syncPeriod = syncPeriod;
	}

	public static int getBatteryPercent() {
		return batteryPercent;
	}

	public static void setBatteryPercent(int batteryPercent) {
		SyncState.batteryPercent = batteryPercent;
	}

	/**
	 * Returns the shared live map, so changes made by a caller are seen by every other user.
	 */
	public static ArrayMap<String, Future<Boolean>> getPendingFutures() {
		return pendingFutures;
	}

	public static ArrayMap<Integer, SyncProgress> getTaskMap() {
		return taskMap;
	}

	/**
	 * Creates and registers a task per sync id on first request, so callers always get a non-null
	 * task.
	 */
	public static SyncProgress getTask(int syncId) {
		SyncProgress task = taskMap.get(syncId);
		if (task == null) {
			task = new SyncProgress();
			taskMap.put(syncId, task);
		}
		return task;
	}

	public static void putLongPref(String id, long value, int accountId) {
		// Each account has its own preferences file, named accountInfo followed by the account id;
		// apply updates memory at once and writes to disk in the background.
		SharedPreferences preference = PluginApplicationBase.getPluginAppBase().getSharedPreferences("accountInfo" + accountId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(id, value);
		editor.apply();
	}

	public static long getLongPref(String id, int accountId) {
		SharedPreferences preference = PluginApplicationBase.getPluginAppBase().getSharedPreferences("accountInfo" + accountId, Context.MODE_PRIVATE);
		// Returns 0 when the key was never stored.
		return preference.getLong(id, 0L);
	}

	public static void putStringPref(String id, String value, int accountId) {
		SharedPreferences preference = PluginApplicationBase.getPluginAppBase().getSharedPreferences("accountInfo" + accountId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(id, value);
		editor.apply();
	}

	public static String getStringPref(String id, int accountId) {
		SharedPreferences preference = PluginApplicationBase.getPluginAppBase().getSharedPreferences("accountInfo" + accountId, Context.MODE_PRIVATE);
		// Returns the empty string when the key was never stored.
		return preference.getString(id, "");
	}

}
