package com.dropbox.client2.exception;

/** Stands in for the Dropbox Core SDK v1 DropboxServerException (not served): b = the HTTP status. */
public class DropboxServerException extends DropboxException {
    public final int b;

    public DropboxServerException(int status, String reason) {
        super(status + " " + reason);
        b = status;
    }
}
