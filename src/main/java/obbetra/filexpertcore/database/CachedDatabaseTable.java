/*
 * Gives each table object one of two database handles held in static fields. The first
 * construction for a side opens that database writable, and every later instance reuses it. main
 * set to true selects the FileExpertDbHelper database; false selects the LocalFileDbHelper one.
 */
package obbetra.filexpertcore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obbetra.filexpertcore.database.helper.FileExpertDbHelper;
import obbetra.filexpertcore.database.helper.LocalFileDbHelper;

public abstract class CachedDatabaseTable extends DatabaseTable {
    private static SQLiteDatabase sDb;
    private static SQLiteDatabase sLocalDb;

    protected CachedDatabaseTable(Context context, boolean main) {
        if (main) {
            if (sDb == null) {
                sDb = new FileExpertDbHelper(context).getWritableDatabase();
            }

            db = sDb;
        } else {
            if (sLocalDb == null) {
                sLocalDb = new LocalFileDbHelper(context).getWritableDatabase();
            }

            db = sLocalDb;
        }
    }
}
