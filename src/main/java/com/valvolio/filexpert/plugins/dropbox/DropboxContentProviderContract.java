/*
 * Constants for the Dropbox file content provider. They hold its authority, the content URI prefix
 * and the root path that login code extends into each account's tab URI, plus the key pair that
 * both activities use to build Dropbox sessions.
 */
package com.valvolio.filexpert.plugins.dropbox;

import android.content.ContentResolver;

import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderContractBase;

public class DropboxContentProviderContract extends NetWorkContentProviderContractBase {
	public static final String AUTH = "obbetra.filexpertcore.contentprovider.dropbox.file";
	public static final String URI_PREFIX = ContentResolver.SCHEME_CONTENT + "://" + AUTH;
	/**
	 * This is URI_PREFIX plus "/". DropboxLoginActivity appends the account row id and another
	 * slash, so row 3 gives ".../3/".
	 */
	public static final String ROOT_PATH = ContentResolver.SCHEME_CONTENT + "://" + AUTH + "/";

	public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	public static class Columns extends NetWorkContentProviderContractBase.Columns {

	}

	public static class CallKeys {
		public static final String AUTH_RESULT = "authResult";
		public static final String SAVE_LOGIN = "saveLogin";
	}
}
