package com.dropbox.client2.exception;

/** Stands in for the Dropbox Core SDK v1 DropboxServerException (not served): error = the HTTP status. */
public class DropboxServerException extends DropboxException {
    public final int error;

    public DropboxServerException(int status, String reason) {
        super(status + " " + reason);
        error = status;
    }
}
