/*
 * Logs a user into Dropbox and returns the resulting account tab to the caller. onCreate either
 * reuses the stored token for the account named in the "username" extra and finishes at once, or
 * starts OAuth2 authentication, which leaves this activity. When the user comes back, onRestart
 * finishes authentication on a worker thread, stores the account row and quota details, sets the
 * result and finishes. userTable, mDBApi and dialog are shared across these steps.
 */
package com.valvolio.filexpert.plugins.dropbox.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.valvolio.filexpert.plugins.dropbox.DropboxApp;
import com.valvolio.filexpert.plugins.dropbox.DropboxContentProviderContract;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import obbetra.filexpertcore.activity.PluginLoginActivity;
import obbetra.filexpertcore.dialog.LoadingDialog;
import obbetra.filexpertcore.sync.SyncState;

public class DropboxLoginActivity extends PluginLoginActivity {
	/**
	 * The session being authenticated. It is created in onCreate and read by the worker thread in
	 * onRestart.
	 */
	DropboxAPI<AndroidAuthSession> mDBApi;
	Activity activity;
	DropboxUserTable userTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity = this;
		
		userTable = new DropboxUserTable(this);
		
		String account = getIntent().getStringExtra("username");
		Intent intent = new Intent();
		
		initDialog();
		
		AppKeyPair appKeys = new AppKeyPair(DropboxContentProviderContract.APP_KEY,
				DropboxContentProviderContract.APP_SECRET);
		if(account != null) {
			Cursor c = userTable.queryInfoByAccount(account);
			if(c != null && c.getCount() > 0){
				String token = c.getString(c.getColumnIndex("token"));
				int id = c.getInt(c.getColumnIndex("_id"));
				c.close();
				
				AndroidAuthSession session = new AndroidAuthSession(appKeys, token);
				mDBApi = new DropboxAPI<AndroidAuthSession>(session);
				DropboxApp.getApplication().setmDBApi(mDBApi);
				userTable.updateUserLoginTime(id);
				
				intent.putExtra("tab_name", account);
				intent.putExtra("tab_uri", DropboxContentProviderContract.ROOT_PATH + id + "/");
				intent.putExtra("createaccount", false);
				setResult(Activity.RESULT_FIRST_USER, intent);
				startTransmitServer();
				finish();
								
				return;
			} else if (c != null) {
				c.close();
			}
		}
		
		// With no stored row, a session without a token is created and OAuth2 starts. The result
		// can then arrive only through onRestart.
		AndroidAuthSession session = new AndroidAuthSession(appKeys);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);

		mDBApi.getSession().startOAuth2Authentication(DropboxLoginActivity.this);
	}

	private LoadingDialog feDialog;
	Dialog dialog;

	private void initDialog() {
		feDialog = new LoadingDialog(this);

		dialog = feDialog.getDialog();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					activity.finish();
				}
				return false;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// accountInfo is a network call, which Android does not allow on the main thread. The
		// whole step therefore runs on a new thread and posts dialog changes back to the UI
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDBApi != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.show();
						}
					});
					
					// If authentication did not succeed, no result is set and the activity just
					// finishes below.
					if (mDBApi.getSession().authenticationSuccessful()) {
						mDBApi.getSession().finishAuthentication();

						DropboxApp.getApplication().setmDBApi(mDBApi);
						DropboxAPI.Account account;
						try {
							String token = mDBApi.getSession().getOAuth2AccessToken();
							account = mDBApi.accountInfo();
							// The name joins display name and uid, so display name "X" with uid 42
							// gives "X-42". Two accounts that share a display name therefore get
							// separate rows.
							String accountName = account.displayName + "-" + account.uid;
							
							Cursor c = userTable.queryInfoByAccount(accountName);							
							// An existing row gets the new token. Otherwise a row is inserted, and
							// createaccount later reports true.
							boolean newAccount = c == null || c.getCount() <= 0;
							if(!newAccount) {
								userTable.updateUserInfo(accountName, token);
							} else {
								userTable.insertUserInfo(accountName, token);
							}
							if (c != null)
								c.close();
							
							// Queried again to read the row's _id after the update or insert.
							c = userTable.queryInfoByAccount(accountName);
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int id = c.getInt(c.getColumnIndex("_id"));
								saveAccountInfo(account, id);
								
								
								Log.e("DropboxContentProvider", accountName);
								
								Intent intent = new Intent();
								intent.putExtra("tab_name", accountName);
								intent.putExtra("tab_uri", DropboxContentProviderContract.ROOT_PATH + id + "/");	
								intent.putExtra("createaccount", newAccount);
								setResult(Activity.RESULT_FIRST_USER, intent);
								startTransmitServer();								
							}
							
							if (c != null) {
								c.close();
							}
						
						} catch (DropboxException e) {
							// A DropboxException skips setting a result, but the activity still
							// finishes below.
							e.printStackTrace();
						}
					}
				}

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

					}
				});
				// Reached on every path, so each return from authentication closes this activity.
				finish();
			}
		}).start();
	}

	/*
	 * Saves the account's email and quota sizes for the given account id.
	 */
	final void saveAccountInfo(DropboxAPI.Account acct, int id) {
		// Each value is keyed by the account's row id, so every logged-in account keeps its own
		// email and sizes.
		SyncState.putStringPref("email", acct.email, id);
		SyncState.putLongPref("totalSize", acct.quota, id);
		SyncState.putLongPref("usedSize", acct.quotaNormal, id);
		SyncState.putLongPref("sharedSize", acct.quotaShared, id);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initDialog runs in onCreate before either login path, so the dialog exists here.
		dialog.cancel();

	}
}
