package com.dropbox.client2.session;

/** Stands in for the Dropbox Core SDK v1 AppKeyPair (not served): the app's key and secret. */
public final class AppKeyPair {
    private final String key;
    private final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
