/*
 * Base for table access: a subclass names its table through getTableName and supplies db, and each
 * method builds its SQL against that name. Batch writes run in one transaction. If the loop
 * throws, endTransaction runs without setTransactionSuccessful and SQLite rolls back the whole
 * batch. The path updates rewrite a _data prefix in SQL, so moving a directory also moves every
 * row stored beneath it.
 */
package obbetra.filexpertcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

public abstract class DatabaseTable {
    protected SQLiteDatabase db;

    /**
     * Each element of valuesList holds the bound values for one row, in the order of columns. An
     * exception propagates after the transaction rolls back.
     */
    public void batchInsert(String[] columns, List<Object[]> valuesList) {
        db.beginTransaction();

        try {
            int count = valuesList.size();

            int columnCount = columns.length;
            if (count < 0 || columnCount < 0) throw new IllegalArgumentException();

            // An empty columns array throws here. For columns {title, _data} the loop yields
            // insert into T(title,_data)  values (?,?).
            String nameList = columns[0];
            String placeholders = "?";

            for (int i = 1; i < columnCount; i++) {
                placeholders += ",?";
                nameList += "," + columns[i];
            }

            String query = "insert into " + getTableName() + "(" + nameList + ")  values (" + placeholders + ")";

            for (int i = 0; i < count; i++) {
                db.execSQL(query, valuesList.get(i));
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void batchInsert(List<ContentValues> valuesList) {
        db.beginTransaction();

        try {
            // Rows are inserted from the end of the list, so when SQLite assigns _id the last
            // element gets the lowest id.
            for (int i = valuesList.size() - 1; i >= 0; i--) {
                db.insert(getTableName(), null, valuesList.get(i));
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void batchReplace(List<ContentValues> valuesList) {
        db.beginTransaction();

        try {
            for (int i = valuesList.size() - 1; i >= 0; i--) {
                // replace first deletes any row that conflicts on a UNIQUE or primary key column,
                // then inserts.
                db.replace(getTableName(), null, valuesList.get(i));
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void insert(ContentValues values) {
        if (values != null) {
            db.insert(getTableName(), null, values);
        }
    }

    public void replace(ContentValues values) {
        if (values != null) {
            db.replace(getTableName(), null, values);
        }
    }

    public void insert(String[] columns, Object[] values) {
        try {
            int valueCount = values.length;
            int columnCount = columns.length;
            // Empty arrays and any SQL error end up in the catch, which prints and returns, so
            // callers get no failure signal.
            if (valueCount <= 0 || columnCount <= 0) throw new IllegalArgumentException();

            String placeholders = "?";
            String nameList = columns[0];

            for (int i = 1; i < columnCount; i++) {
                nameList += "," + columns[i];
                placeholders += ",?";
            }

            String query = "insert into " + getTableName() + "(" + nameList + ")  values (" + placeholders + ")";

            db.execSQL(query, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema is the target column list. fromQuery is a SELECT or VALUES clause whose ?
     * placeholders are bound from values, e.g. select title,_data from other where _id = ?.
     */
    public void insert(Object[] values, String schema, String fromQuery) {
        String query = "insert into " + getTableName() + "(" + schema + ") " + fromQuery;
        db.execSQL(query, values);
    }

    public int update(ContentValues values, String whereClause, String[] args) {
        return db.update(getTableName(), values, whereClause, args);
    }

    public Cursor query(String[] projection, String whereClause, String[] args, String orderBy) {
        Cursor c = db.query(getTableName(), projection, whereClause, args, null, null, orderBy);
        // The cursor is returned already on its first row, and moveToFirst is false for an empty
        // result. A caller looping with moveToNext would therefore skip that first row.
        c.moveToFirst();

        return c;
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public String getFileName(String filePath) {
        // lastIndexOf gives -1 when there is no separator, so +1 starts at 0 and the whole string
        // is returned. /a/b.txt gives b.txt.
        int slash = filePath.lastIndexOf(File.separator) + 1;
        return filePath.substring(slash);
    }

    /**
     * Rewrites the _data of oldDir and of every row under it so the prefix becomes path, then
     * renames the row now at path if it is titled with the last segment of oldDir. Example: oldDir
     * "/a/old" (length 6) and path "/a/new" turn "/a/old/x" into "/a/new" followed by substr from
     * position 7, giving "/a/new/x"; "/a/old2" is left alone.
     */
    public void update(String path, String oldDir, String newName) {
        int oldDirLength = oldDir.length();

        // The prefix is compared as is (no LIKE), so % and _ in oldDir are plain characters.
        db.execSQL("update " + getTableName() +
                " set " +
                "_data" +
                " = ( ? || substr(" + "_data" + "," + (oldDirLength + 1) + "))" +
                "where " + "_data" + " = ? or substr(" + "_data" + ",1," + (oldDirLength + 1) + ") = ? ",
                new Object[]{path, oldDir, oldDir + "/"});

        String whereClause = "title" + " = ? and " + "_data" + " = ?";
        String oldTag = oldDir.substring(oldDir.lastIndexOf("/") + 1);

        ContentValues titleValues = new ContentValues();
        titleValues.put("title", newName);

        db.update(getTableName(), titleValues, whereClause, new String[]{oldTag, path});
    }

    /**
     * Same prefix rewrite as the update above. Here the caller supplies both the title to match
     * and the new title, instead of taking the old title from oldDir.
     */
    public void update(String path, String oldDir, String oldTag, String newTag) {
        int oldDirLength = oldDir.length();

        db.execSQL("update " + getTableName() +
                " set " +
                "_data" +
                " = ( ? || substr(" + "_data" + "," + (oldDirLength + 1) + "))" +
                "where " + "_data" + " = ? or substr(" + "_data" + ",1," + (oldDirLength + 1) + ") = ? ",
                new Object[]{path, oldDir, oldDir + "/"});

        String whereClause = "title" + " = ? and " + "_data" + " = ?";

        ContentValues titleValues = new ContentValues();
        titleValues.put("title", newTag);

        db.update(getTableName(), titleValues, whereClause, new String[]{oldTag, path});
    }

    public void clearTable() {
        delete(null, null);
    }

    public int delete(String where, String[] whereArgs) {
        return db.delete(getTableName(), where, whereArgs);
    }

    public int deleteNetFile(String where, String[] whereArgs) {
        return db.delete(getTableName(), where, whereArgs);
    }

    protected abstract String getTableName();

    public Cursor fakeQuery(String selectList) {
        // Nothing is added after selectList. It can be an expression such as 1, or a complete
        // select body with its own from clause.
        return db.rawQuery("select " + selectList, null);
    }

    /**
     * column is a column name and is inserted into the SQL unquoted; rows whose value starts with
     * oldPath get that prefix replaced by newPath.
     */
    public void updateInsidePath(String column, String oldPath, String newPath) {
        int oldDirLength = oldPath.length();

        // like with oldPath% matches every value that starts with oldPath, so % and _ inside
        // oldPath act as wildcards, and /a/old also matches /a/old2. Example: oldPath /a and
        // newPath /b turn /a/x into /b followed by substr from 3, giving /b/x.
        db.execSQL("update " + getTableName() +
                " set " +
                column + " = ( ? || substr(" + column + "," + (oldDirLength + 1) + "))" +
                "where " + column + " like ? ", new Object[]{newPath, oldPath + "%"});
    }
}
