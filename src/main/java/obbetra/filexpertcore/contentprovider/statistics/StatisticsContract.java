package obbetra.filexpertcore.contentprovider.statistics;

import android.content.ContentResolver;
import android.net.Uri;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * Rows of the statistics table: one report each, keyName (pid, download, install), value, time
 * (ms) and flag (FLAG_NEW until sendReport has delivered it, then FLAG_SENT).
 */
public class StatisticsContract extends FeContentProviderContractBase {
    public static final String AUTH = "obbetra.filexpertcore.contentprovider.statistics";
    public static final String URI_PREFIX = ContentResolver.SCHEME_CONTENT + "://" + AUTH;
    public static final Uri ROOT = Uri.parse(URI_PREFIX + "/");

    public static final String KEY_NAME = "keyName";
    public static final String VALUE = "value";
    public static final String TIME = "time";
    public static final String FLAG = "flag";
    /**
     * Flags are stored as strings, so compare them as text, not as numbers.
     */
    public static final String FLAG_NEW = "0";
    public static final String FLAG_SENT = "1";
}
