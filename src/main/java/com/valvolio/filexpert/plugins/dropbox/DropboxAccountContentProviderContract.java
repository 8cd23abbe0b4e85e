/*
 * Defines the content URI authority and column names for stored Dropbox accounts, adding account
 * and token columns to the shared base columns.
 */
package com.valvolio.filexpert.plugins.dropbox;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderContractBase;

/**
 * Content provider contract for the stored Dropbox accounts.
 */
public class DropboxAccountContentProviderContract extends NetWorkContentProviderContractBase {
    public static final String AUTH = "obbetra.filexpertcore.contentprovider.dropbox.account";
    /**
     * Combines the content scheme with AUTH and adds no path, so callers append any table path
     * themselves.
     */
    public static final String URI_PREFIX = "content://" + AUTH;

    public static class Columns extends FeContentProviderContractBase.Columns {
        public static final String ACCOUNT = "account";
        public static final String TOKEN = "token";
    }
}
