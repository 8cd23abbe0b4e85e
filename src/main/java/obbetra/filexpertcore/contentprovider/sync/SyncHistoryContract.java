package obbetra.filexpertcore.contentprovider.sync;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/** Base of each plugin's sync history contract; CallKeys are the history's syncType values. */
public class SyncHistoryContract extends FeContentProviderContractBase {
    public static final class CallKeys {
        /**
         * The history stores these numbers: 0 for AUTO_SYNC, 1 for HAND_SYNC.
         */
        public static final int AUTO_SYNC = 0;
        public static final int HAND_SYNC = 1;
    }
}
