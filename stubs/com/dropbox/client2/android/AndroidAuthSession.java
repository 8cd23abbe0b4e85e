package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

/**
 * Stands in for the Dropbox Core SDK v1 AndroidAuthSession (not served): a plain local sign-in, no
 * network and no sign-in screen. startOAuth2Authentication hands out a new token at once,
 * finishAuthentication makes that token's account folder in the store (see DropboxAPI).
 */
public class AndroidAuthSession {
    private final AppKeyPair keys;
    private String token;
    private String pending;

    public AndroidAuthSession(AppKeyPair keys) {
        this(keys, null);
    }

    public AndroidAuthSession(AppKeyPair keys, String token) {
        this.keys = keys;
        this.token = token;
    }

    /** Starts sign-in of a new account. */
    public void startOAuth2Authentication(Context context) {
        // The context is ignored and no sign-in screen opens, unlike the SDK's sign-in activity.
        pending = UUID.randomUUID().toString().replace("-", "");
    }

    /** Whether sign-in has succeeded and waits to be finished. */
    public boolean authenticationSuccessful() {
        return pending != null;
    }

    /** Finishes sign-in: the new token becomes the session's and its account is made. */
    public void finishAuthentication() {
        if (pending == null) {
            throw new IllegalStateException("sign-in has not succeeded");
        }
        token = pending;
        pending = null;
        DropboxAPI.accountFolder(token).mkdirs();
    }

    /** The access token. */
    public String getOAuth2AccessToken() {
        return token;
    }
}
