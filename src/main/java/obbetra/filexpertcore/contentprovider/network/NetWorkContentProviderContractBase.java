package obbetra.filexpertcore.contentprovider.network;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * Base of the contracts of the network (cloud) providers.
 */
public class NetWorkContentProviderContractBase extends FeContentProviderContractBase {

    /**
     * Adds no columns of its own; network contracts extend this to share the base column names.
     */
    public static class Columns extends FeContentProviderContractBase.Columns {
    }
}
