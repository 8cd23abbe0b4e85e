/*
 * Shows a folder's rows as single text lines and tracks which positions are checked. The
 * LoaderManager hands the loaded cursor to onLoadFinished, which swaps it in, clears the checks
 * and reports the row count. Binding reads title and is_file from the row at each position. Select
 * mode is a flag plus a SparseBooleanArray of positions, set by enterSelection, selectAll and
 * clicks, and cleared on every new load and on exitSelection.
 */
package obbetra.filexpertcore.adapter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * List of a folder's rows (columns title and is_file), loaded through a CursorLoader from the
 * arguments FileBrowserFragment.loadFiles builds. A click opens a folder, a long press starts
 * select mode, and in select mode a click checks or clears a row.
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LoaderManager.LoaderCallbacks<Cursor>, RecyclerView.RecyclerListener {
    private final Context context;
    private Cursor cursor;
    private FileOperationListener operationListener;
    private boolean selecting;
    private final SparseBooleanArray checked = new SparseBooleanArray();

    public FileAdapter(Context context) {
        this.context = context;
    }

    public void setOperationListener(FileOperationListener listener) {
        this.operationListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The Bundle keys are uri, projection, selection, selection_args and sortorder; a missing
        // uri fails in Uri.parse.
        return new CursorLoader(context, Uri.parse(args.getString("uri")), args.getStringArray("projection"),
                args.getString("selection"), args.getStringArray("selection_args"), args.getString("sortorder"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.cursor = data;
        // Checks are kept by position, so they are cleared whenever a new cursor arrives, since
        // the old positions may point at other rows.
        this.checked.clear();
        notifyDataSetChanged();
        if (operationListener != null)
            operationListener.onLoadFinished(getItemCount());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.cursor = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero before the first load and after a reset, when there is no cursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activated layout is a single TextView whose activated state shows a checked row,
        // which is what makes the TextView casts in binding and recycling valid.
        return new FileHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FileHolder holder = (FileHolder) viewHolder;
        cursor.moveToPosition(position);
        // The holder keeps the position, name and folder flag of its row so that clicks need not
        // read the cursor again.
        holder.position = position;
        holder.name = cursor.getString(cursor.getColumnIndex("title"));
        // is_file 0 marks a folder; any other value is treated as a file.
        holder.folder = cursor.getInt(cursor.getColumnIndex("is_file")) == 0;
        ((TextView) holder.itemView).setText(holder.name);
        holder.itemView.setActivated(checked.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView).setText(null);
        holder.itemView.setActivated(false);
    }

    /**
     * Rows carry no thumbnails, so there is nothing to load once scrolling stops.
     */
    public void onScrollIdle() {
    }

    public boolean isGridMode() {
        return false;
    }

    public void enterSelection() {
        selecting = true;
        checked.clear();
        notifyDataSetChanged();
    }

    public void exitSelection() {
        selecting = false;
        checked.clear();
        notifyDataSetChanged();
    }

    public void selectAll(boolean all) {
        // Puts every position to the given value, so selectAll(false) clears all checks while
        // leaving select mode on.
        for (int i = 0; i < getItemCount(); i++)
            checked.put(i, all);
        notifyDataSetChanged();
    }

    class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        int position;
        String name;
        boolean folder;

        FileHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selecting) {
                checked.put(position, !checked.get(position));
                notifyDataSetChanged();
            } else if (folder && operationListener != null) {
                operationListener.onFolderClick(name);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // If enterSelectMode leads to selecting being set, the onClick below checks the
            // pressed row; returning true keeps the press from also firing a normal click.
            if (!selecting && operationListener != null)
                operationListener.enterSelectMode();
            onClick(v);
            return true;
        }
    }
}
