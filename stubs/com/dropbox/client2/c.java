package com.dropbox.client2;

/** Stands in for the Dropbox Core SDK v1 DropboxFileInfo (not served): a = the fetched file's entry. */
public final class c {
    public final e a;

    c(e entry) {
        a = entry;
    }
}
