package obbetra.filexpertcore.adapter;

/**
 * What a FileAdapter hands back to its page: the rows it loaded, a folder opened, select mode
 * started by a long press.
 */
public interface FileOperationListener {
    /**
     * count is the number of loaded rows, 0 when the loader gave no cursor.
     */
    void onLoadFinished(int count);

    void onFolderClick(String name);

    void enterSelectMode();
}
