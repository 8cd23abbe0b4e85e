package com.dropbox.client2;

import java.util.List;

/**
 * Stands in for the Dropbox Core SDK v1 DropboxAPI.Entry (not served): a = bytes, b = hash,
 * d = folder?, e = modified ("EEE, dd MMM yyyy kk:mm:ss ZZZZZ"), g = path, j = mime type,
 * k = revision, n = children (when a folder was listed).
 */
public final class e {
    public long a;
    public String b;
    public boolean d;
    public String e;
    public String g;
    public String j;
    public String k;
    public List<e> n;

    /** The last part of the path. */
    public String a() {
        return g.substring(g.lastIndexOf('/') + 1);
    }
}
