/*
 * Binds the shared statistics contract to this plugin's own authority, exposing the matching
 * content URI prefix and a root Uri that ends in a slash.
 */
package com.valvolio.filexpert.plugins.dropbox;

import android.content.ContentResolver;
import android.net.Uri;

import obbetra.filexpertcore.contentprovider.statistics.StatisticsContract;

public class DropboxStatisticsContract extends StatisticsContract {

	public static final String AUTH = "obbetra.dropbox.dropbox.statistics";
	public static final String URI_PREFIX = ContentResolver.SCHEME_CONTENT + "://" + AUTH;
	public static final Uri ROOT = Uri.parse(URI_PREFIX + "/");
}
