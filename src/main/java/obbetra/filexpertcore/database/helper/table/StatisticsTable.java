package obbetra.filexpertcore.database.helper.table;

import android.content.Context;

import obbetra.filexpertcore.database.CachedDatabaseTable;

/**
 * The statistics table of FileExpertDbHelper (main = true), behind StatisticsContentProvider.
 */
public class StatisticsTable extends CachedDatabaseTable {

    /**
     * The statistics table is in the main database, so callers pass true.
     */
    public StatisticsTable(Context context, boolean main) {
        super(context, main);
    }

    @Override
    protected String getTableName() {
        return "statistics";
    }
}
