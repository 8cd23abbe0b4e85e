/*
 * Binds the shared sync-history contract to its own authority, exposing the matching content URI
 * prefix and a root Uri that ends in a slash.
 */
package com.valvolio.filexpert.plugins.dropbox;

import android.content.ContentResolver;
import android.net.Uri;

import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;

public class DropboxSyncHistoryContract extends SyncHistoryContract {

	public static final String AUTH = "com.valvolio.filexpert.plugins.dropbox.synchistory";
	public static final String URI_PREFIX = ContentResolver.SCHEME_CONTENT + "://" + AUTH;
	public static final Uri ROOT = Uri.parse(URI_PREFIX + "/");
}
