/*
 * Moves data from the old bookmark, tag and tag_file tables into favorite, label and label_file,
 * and drops legacy tables, for FileExpertDbHelper's upgrade. migrateTable renames the old table to
 * a _temp copy and has the helper create the current tables. It then copies the old key column
 * into the new table, lets migrateRowsByType fill the remaining columns by mode, and drops the
 * copy, all in one transaction. The mode fields select both the copy statement and the per-row
 * rewrite.
 */
package obbetra.filexpertcore.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.utils.AppUtils;
import obbetra.filexpertcore.utils.FileUtils;

final class DatabaseUpgrader {
    final FileExpertDbHelper helper;

    /**
     * The switch in migrateRowsByType tests the literals 0, 1 and 2, so these values must stay in
     * step with it.
     */
    int bookmarkMode = 0;
    int labelMode = 1;
    int labelFileMode = 2;

    String bookmarkTable = "bookmark";
    String labelTable = "tag";
    String labelFileTable = "tag_file";
    String recycleBinTable = "recycle_bin";

    DatabaseUpgrader(FileExpertDbHelper helper) {
        this.helper = helper;
    }

    final void migrateTable(SQLiteDatabase db, String oldTableName, String newTableName, String oldColumnName, String newColumnName, int mode) {
        try {
            // Rename, create, copy, fill and drop commit together. An exception, for example when
            // the old table does not exist, is printed and the transaction rolls back, leaving the
            // old table in place.
            db.beginTransaction();

            String tempTableName = oldTableName + "_temp";

            db.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + tempTableName);
            // Relies on the helper's onCreate to create newTableName before the copy.
            helper.onCreate(db);

            // Bookmark example: INSERT INTO favorite (_data)  SELECT path FROM bookmark_temp.
            // Label file mode also copies tag_id into labelId.
            db.execSQL(mode != labelFileMode ? "INSERT INTO " + newTableName + " (" + newColumnName + ")  " +
                            "SELECT " + oldColumnName + " FROM " + tempTableName :
                    "INSERT INTO " + newTableName + " (" + newColumnName + ",labelId)  " +
                            "SELECT " + oldColumnName + "," + "tag_id" + " FROM " + tempTableName);

            migrateRowsByType(db, newTableName, newColumnName, mode);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * IF EXISTS lets each drop succeed on installs that never had the table.
     */
    final void dropLegacyTables(SQLiteDatabase db) {
        ArrayList<String> tableNames = new ArrayList<>();

        tableNames.add("cloud");
        tableNames.add("dns_history");
        tableNames.add("download_main");
        tableNames.add("download_thread");

        tableNames.add("imagesortdata");
        tableNames.add("messages");
        tableNames.add("musicsortdata");
        tableNames.add("recycle_bin");

        tableNames.add("statistic_apps");
        tableNames.add("videosortdata");

        int count = tableNames.size();

        for (int i = 0; i < count; i++) {
            db.execSQL("DROP TABLE IF EXISTS " + tableNames.get(i));
        }
    }

    private void migrateRowsByType(SQLiteDatabase db, String tableName, String columnName, int mode) {
        ArrayList<String> oldData = new ArrayList<>();
        ArrayList<Integer> labelIds = new ArrayList<>();

        // Reads every row of the new table and collects columnName at matching list indexes, plus
        // labelId in label file mode.
        Cursor oldCursor = db.query(tableName, null, null, null, null, null, null);

        if (oldCursor != null) {
            while (oldCursor.moveToNext()) {
                if (mode != labelFileMode) {
                    oldData.add(oldCursor.getString(oldCursor.getColumnIndex(columnName)));
                } else {
                    String path = oldCursor.getString(oldCursor.getColumnIndex(columnName));
                    int labelId = oldCursor.getInt(oldCursor.getColumnIndex("labelId"));

                    oldData.add(path);
                    labelIds.add(labelId);
                }
            }
        }

        oldCursor.close();

        switch (mode) {
            case 0:
                updateFilesByPath(db, tableName, oldData, buildContentValuesList(oldData, null, mode));
                break;
            case 1:
                updateLabelNames(db, tableName, oldData);
                break;
            case 2:
                updateFilesByPathAndLabel(db, tableName, oldData, labelIds, buildContentValuesList(oldData, labelIds, mode));
                break;
            default:
                break;
        }
    }

    /**
     * Builds one ContentValues per path, index for index with oldData. labelIds is null outside
     * label file mode, and -1 is passed in that case.
     */
    private List<ContentValues> buildContentValuesList(List<String> oldData, List<Integer> labelIds, int mode) {
        List<ContentValues> valuesList = new ArrayList<>();

        if (oldData != null) {
            int size = oldData.size();

            for (int i = 0; i < size; i++) {
                if (labelIds == null) {
                    valuesList.add(buildFileValues(oldData.get(i), -1, mode));
                } else {
                    valuesList.add(buildFileValues(oldData.get(i), labelIds.get(i), mode));
                }
            }
        }

        return valuesList;
    }

    /**
     * The file's current metadata is read from disk. A path with no parent, such as the root or a
     * bare name, gives a null parentPath and is stored with parent 0.
     */
    private ContentValues buildFileValues(String path, int labelId, int mode) {
        ContentValues values = new ContentValues();
        File file = new File(path);
        String parentPath = file.getParent();

        values.put("_count", -1);
        values.put("_data", path);
        // For a path that no longer exists, File reports 0 for lastModified and length and false
        // for isFile. Such a row gets zeros rather than causing a failure.
        values.put("date_modified", file.lastModified());
        values.put("_size", file.length());
        values.put("is_file", file.isFile() ? 1 : 0);
        values.put("mime_type", FileUtils.getMimeType(file));
        // parent holds the hash code of the parent path as a string, e.g. the hash of /sdcard for
        // /sdcard/a.txt.
        values.put("parent", String.valueOf(parentPath == null ? 0 : parentPath.hashCode()));
        values.put("suffix", FileUtils.getSuffix(file.getName(), file.isFile()));
        values.put("title", file.getName());

        // labelId is put only in label file mode, and only for an id of 0 or more.
        if (mode == labelFileMode && labelId > -1)
            values.put("labelId", labelId);

        return values;
    }

    private void updateLabelNames(SQLiteDatabase db, String tableName, ArrayList<String> oldData) {
        for (int i = 0; i < oldData.size(); i++) {
            String oldLabelName = oldData.get(i);
            // Matches on the name copied into labelType, so every row with that name is updated in
            // the same pass.
            String whereClause = "labelType" + " = ?";
            String[] whereArgs = new String[]{oldLabelName};

            ContentValues values = new ContentValues();
            values.put("date_modified", System.currentTimeMillis());

            // The three localized built-in names are replaced by fixed keys with colors 2, 3 and
            // 5. Any other name keeps its text and gets color 2.
            if (oldLabelName.equals(AppUtils.getString(helper.mContext, StringRes.fe_exist_social_contact))) {
                values.put("labelType", "fe_social_contact_name");
                values.put("labelColor", 2);
            } else if (oldLabelName.equals(AppUtils.getString(helper.mContext, StringRes.fe_exist_family))) {
                values.put("labelType", "fe_family_name");
                values.put("labelColor", 3);
            } else if (oldLabelName.equals(AppUtils.getString(helper.mContext, StringRes.fe_exist_work))) {
                values.put("labelType", "fe_work_name");
                values.put("labelColor", 5);
            } else {
                values.put("labelColor", 2);
            }

            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    private void updateFilesByPath(SQLiteDatabase db, String tableName, ArrayList<String> oldData, List<ContentValues> newData) {
        try {
            // Walks backwards through lists that are parallel by index. An exception stops the
            // loop but is caught here, so migrateTable still commits the rows updated so far.
            for (int i = newData.size() - 1; i >= 0; i--) {
                String whereClause = "_data" + " = ?";
                String[] whereArgs = new String[]{oldData.get(i)};
                db.update(tableName, newData.get(i), whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFilesByPathAndLabel(SQLiteDatabase db, String tableName, ArrayList<String> oldData, ArrayList<Integer> tagIds, List<ContentValues> newData) {
        try {
            for (int i = newData.size() - 1; i >= 0; i--) {
                String whereClause = "_data" + " = ? and " + "labelId" + " = ?";
                // The label id is bound as text. The INTEGER affinity of labelId converts it for
                // the comparison.
                String[] whereArgs = new String[]{oldData.get(i), String.valueOf(tagIds.get(i))};
                db.update(tableName, newData.get(i), whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
