package obbetra.filexpertcore.sync;

/**
 * Extra and action names shared by SyncServiceStarter, SyncService and SyncProgressActivity. The
 * starter and the service name the same extra differently; each pair below holds one value.
 */
public final class IntentKeys {
    /**
     * Each second name is defined as the first, so changing one string changes both.
     */
    public static final String ACTION = "command", COMMAND = ACTION;
    public static final String LOCAL_PATH = "localFilePath", LOCAL_FILE_PATH = LOCAL_PATH;
    public static final String NET_URI = "netFileUri", NET_FILE_URI = NET_URI;
    public static final String MODE = "syncMode", SYNC_MODE = MODE;
    /**
     * The run's stamp travels under the key "version".
     */
    public static final String LAST_SYNC = "version", VERSION = LAST_SYNC;
    public static final String SYNC_PERIOD = "syncPeriod";
    /**
     * The sync id travels under the key "accountIndex".
     */
    public static final String SYNC_ID = "accountIndex", ACCOUNT_INDEX = SYNC_ID;
    public static final String OLD_URI = "oldUri", NEW_URI = "newUri", PLUGIN_ID = "pluginId";
    /** Broadcast when a sync starts while the progress screen is open; also its auto-sync extra. */
    public static final String ACTION_SYNC_RUNNING = "obbetra.filexpertcore.sync.SYNC_RUNNING", SYNC_ACTION = ACTION_SYNC_RUNNING;
}
