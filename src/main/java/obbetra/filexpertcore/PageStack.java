/*
 * Keeps the browsing history as a stack of PageEntry objects, with the newest page on top.
 * pushPage adds an entry only when the stack is empty or the top page's URI differs from the new
 * parent, so pushing the same folder twice in a row leaves one entry.
 */
package obbetra.filexpertcore;

import android.net.Uri;

import java.util.Stack;

public class PageStack {
    private Stack<PageEntry> history= new Stack<>();

    public void pushPage(Uri fileParent, String title, int position) {
        if (history.size() <= 0
                || !(currentPage().getUri().equals(fileParent))) {
            PageEntry page = new PageEntry(this, fileParent, title, position);
            history.push(page);
        }
    }

    public Uri getCurrentUri() {
        return history.isEmpty() ? null : currentPage().getUri();
    }

    public PageEntry currentPage() {
        // Stack.peek throws EmptyStackException when nothing has been pushed, which is why
        // getCurrentUri checks isEmpty before calling this.
        return history.peek();
    }

    public void popPage() {
        history.pop();
    }

    public void setCurrentPosition(int position) {
        if (!history.isEmpty()) {
            history.peek().setPosition(position);
        }
    }
}
