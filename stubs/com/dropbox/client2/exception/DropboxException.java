package com.dropbox.client2.exception;

/** Stands in for the Dropbox Core SDK v1 DropboxException (not served): any failure of a call. */
public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
