package obbetra.filexpertcore.contentprovider.sync;

import android.content.ContentResolver;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

public class SyncSettingContract extends FeContentProviderContractBase {
    public static final String AUTH       = "obbetra.filexpertcore.contentprovider.syncsetting";
    public static final String URI_PREFIX = ContentResolver.SCHEME_CONTENT + "://" + AUTH;
    public static final Uri ROOT = Uri.parse(URI_PREFIX + "/");

    /** Values of the syncNetwork setting; any other value lets sync run on any connection. */
    public static final class CallKeys {
        public static final int ONLY_WIFI = 1;
        public static final int WIFI_OR_MOBILE = 2;
    }

    /**
     * Sync period keys 0 to 8 map to 5 min, 15 min, 30 min, 1 h, 2 h, 4 h, 6 h, 12 h and 24 h in
     * milliseconds.
     */
    private static ArrayMap<Integer, Long> pluginSyncPeriod = new ArrayMap<>();

    public static Uri buildSyncHistoryUri(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        // Only the last dotted segment of the package is used. "a.b.drive" gives the authority
        // "obbetra.filexpertcore.contentprovider.drive.synchistory"; a name with no dot is used
        // whole.
        String pluginKey = pkgName.substring(pkgName.lastIndexOf(".") + 1);
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + "obbetra.filexpertcore.contentprovider." + pluginKey + ".synchistory");
    }

    // 同步周期编号 -> 毫秒数
    static {

        pluginSyncPeriod.put(0, 300000L);
        pluginSyncPeriod.put(1, 900000L);
        pluginSyncPeriod.put(2, 1800000L);
        pluginSyncPeriod.put(3, 3600000L);
        pluginSyncPeriod.put(4, 7200000L);
        pluginSyncPeriod.put(5, 14400000L);
        pluginSyncPeriod.put(6, 21600000L);
        pluginSyncPeriod.put(7, 43200000L);
        pluginSyncPeriod.put(8, 86400000L);
    }

    /**
     * Hands out the shared mutable map itself, so callers can change it for everyone.
     */
    public static ArrayMap<Integer, Long> getPluginSyncPeriod() {
        return pluginSyncPeriod;
    }

}
