/*
 * Keeps one row per signed-in account and picks the current one by the newest loginTime.
 * insertUserInfo adds an account, updateUserInfo refreshes its token, and updateUserLoginTime
 * marks an account as used. Each of them stamps loginTime with the current time, which the two
 * queryLast methods sort on, descending, before reading the first row.
 */
package com.valvolio.filexpert.plugins.dropbox.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvolio.filexpert.plugins.dropbox.DropboxContentProviderContract;

import obbetra.filexpertcore.database.CachedDatabaseTable;

/**
 * The signed-in Dropbox accounts: name ("displayName-uid"), access token and last login time.
 * The query methods give cursors already on their first row.
 */
public class DropboxUserTable extends CachedDatabaseTable {

    public DropboxUserTable(Context context) {
        super(context, true);
        // account is UNIQUE, so inserting a name that is already stored conflicts with the
        // existing row; updateUserInfo changes that row instead.
        db.execSQL("create table if not exists dropbox_user(_id integer primary key,account TEXT UNIQUE,token TEXT,loginTime INTEGER)");
    }

    @Override
    protected String getTableName() {
        return "dropbox_user";
    }

    /** The account that logged in last, or null. */
    public String queryLastAccountName() {
        Cursor c = query(new String[]{"account"}, null, null, "loginTime desc");
        String name = c.getCount() > 0 ? c.getString(0) : null;
        c.close();
        return name;
    }

    /** The root uri of the account that logged in last, or null. */
    public String queryLastAccountUri() {
        Cursor c = query(new String[]{"_id"}, null, null, "loginTime desc");
        // The root uri is ROOT_PATH followed by the row's _id and a slash, e.g. _id 3 gives
        // ROOT_PATH + "3/".
        String uri = c.getCount() > 0 ? DropboxContentProviderContract.ROOT_PATH + c.getInt(0) + "/" : null;
        c.close();
        return uri;
    }

    public Cursor queryInfoByAccount(String name) {
        return query(null, "account = ?", new String[]{name}, null);
    }

    public Cursor queryInfoByAccountId(int id) {
        return query(null, "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public void insertUserInfo(String name, String token) {
        ContentValues values = new ContentValues();
        values.put("account", name);
        values.put("token", token);
        values.put("loginTime", System.currentTimeMillis());
        insert(values);
    }

    public void updateUserInfo(String name, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("loginTime", System.currentTimeMillis());
        // Matches by account name; a name with no row changes nothing and adds no row.
        update(values, "account = ?", new String[]{name});
    }

    public void updateUserLoginTime(int id) {
        ContentValues values = new ContentValues();
        values.put("loginTime", System.currentTimeMillis());
        update(values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
