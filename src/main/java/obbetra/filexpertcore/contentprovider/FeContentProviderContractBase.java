package obbetra.filexpertcore.contentprovider;

/**
 * Base of the content provider contracts: their column names and the kinds of provider action.
 */
public class FeContentProviderContractBase {

    public static class Columns {
    }

    /**
     * Passed to sqlParameterProcess to choose how a uri becomes a selection.
     */
    public enum ActionType {
        QUERY, INSERT, UPDATE, DELETE
    }
}
