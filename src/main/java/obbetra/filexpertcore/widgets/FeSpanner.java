/*
 * A path bar that is its own click listener. Each click builds a new drop-down list from the
 * current stack and anchors it below the bar. Picking an entry closes the list and passes the same
 * arguments on to the outer listener.
 */
package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.Stack;

/**
 * Path bar: shows the current folder's name; a click drops down the path stack (root first), and
 * picking an entry is handed to the list item click listener.
 */
public class FeSpanner extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener listItemClickListener;
    /**
     * This must be set before the first click. The adapter reads the stack afresh at every click.
     */
    private Stack<String> dataList;
    private ListPopupWindow popup;

    public FeSpanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    public void setDataList(Stack<String> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on every click, and the field keeps the latest one so onItemClick
        // can dismiss it.
        popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, dataList));
        popup.setAnchorView(this);
        popup.setOnItemClickListener(this);
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        // The outer listener is optional. position is the entry's index in stack order, so 0 is
        // the element pushed first.
        if (listItemClickListener != null)
            listItemClickListener.onItemClick(parent, view, position, id);
    }
}
