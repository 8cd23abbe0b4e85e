package com.dropbox.client2;

/** Stands in for the Dropbox Core SDK v1 ProgressListener (not served): told after each chunk moved. */
public abstract class ProgressListener {
    /**
     * Called every chunk; the SDK throttles by progressInterval().
     */
    public abstract void onProgress(long bytes, long total);
}
