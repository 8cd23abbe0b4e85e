package obbetra.filexpertcore;

import android.net.Uri;

/**
 * One page of a PageStack: a folder Uri, its title and the first visible list position.
 */
public class PageEntry {
    final PageStack stack;
    private final Uri uri;
    final String title;
    /**
     * position is the only mutable field; uri and title stay fixed for the page's life.
     */
    int position;

    PageEntry(PageStack stack, Uri uri, String title, int position) {
        this.stack = stack;
        this.uri = uri;
        this.title = title;
        this.position = position;
    }

    public Uri getUri() {
        return uri;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
