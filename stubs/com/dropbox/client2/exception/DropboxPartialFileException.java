package com.dropbox.client2.exception;

/**
 * Stands in for the Dropbox Core SDK v1 DropboxPartialFileException (not served): a transfer broke
 * off (e.g. the caller closed its stream to cancel).
 */
public class DropboxPartialFileException extends DropboxException {
    public DropboxPartialFileException(long done) {
        super("transfer stopped after " + done + " bytes");
    }
}
