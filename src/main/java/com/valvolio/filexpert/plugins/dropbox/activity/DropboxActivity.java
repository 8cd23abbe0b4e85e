/*
 * The main screen of the Dropbox plugin, built on PluginMainActivity. It opens a DropboxUserTable
 * and answers the base class's queries with this plugin's icon, name, ids, view settings and the
 * last account used. Before login, preLoginAction tries to rebuild a Dropbox session from the
 * token stored for the last account and publishes it on the application object.
 */
package com.valvolio.filexpert.plugins.dropbox.activity;

import android.database.Cursor;
import android.os.Bundle;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.valvolio.filexpert.plugins.dropbox.DropboxApp;
import com.valvolio.filexpert.plugins.dropbox.DropboxContentProviderContract;
import com.valvolio.filexpert.plugins.dropbox.R;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import obbetra.filexpertcore.activity.PluginMainActivity;

public class DropboxActivity extends PluginMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that the overrides which read userTable find it set if
		// the base setup calls them.
		userTable = new DropboxUserTable(this);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected boolean needThreadForLogin() {
		return false;
	}

	@Override
	protected boolean preLoginAction() {
		// Returns true only when the last account name has a stored row. That row's token then
		// becomes the shared DropboxAPI held by DropboxApp. With no name or no row, the method
		// returns false and leaves the shared API untouched.
		boolean sessionRestored = false;
		String lastName = userTable.queryLastAccountName();
		if (lastName != null) {
			Cursor c = userTable.queryInfoByAccount(lastName);
			if (c != null && c.getCount() > 0) {
				String token = c.getString(c.getColumnIndex("token"));
				c.close();
				AppKeyPair appKeys = new AppKeyPair(DropboxContentProviderContract.APP_KEY,
						DropboxContentProviderContract.APP_SECRET);
				AndroidAuthSession session = new AndroidAuthSession(appKeys, token);
				DropboxAPI<AndroidAuthSession> dbApi = new DropboxAPI<AndroidAuthSession>(session);

				DropboxApp.getApplication().setmDBApi(dbApi);

				sessionRestored = true;
			} else if (c != null) {
				c.close();
			}
		}
		return sessionRestored;
	}

	@Override
	public int getPluginIcon() {
		return R.drawable.dropbox_small_png;
	}

	@Override
	public CharSequence getPluginName() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getLastAccountName() {
		return userTable.queryLastAccountName();
	}

	@Override
	protected String getLastAccountUri() {
		return userTable.queryLastAccountUri();
	}

	@Override
	protected int getPluginId() {
		// 4099 equals 0x1003, the id that DropboxServer also returns.
		return 4099;
	}

	@Override
	protected int getTitleDrawable() {
		return R.drawable.main_title;
	}

	@Override
	protected int getPluginViewType() {
		return 1;
	}

	@Override
	protected int getPluginStartUpView() {
		return R.drawable.plugin_startup_login;
	}

	@Override
	protected String getPid() {
		return "plugin_dropbox";
	}

	private DropboxUserTable userTable;

}
