package obbetra.filexpertcore.controller;

import android.view.View;
import android.widget.CheckBox;

import obbetra.filexpertcore.FileBrowserFragment;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.adapter.FileAdapter;

/**
 * The select bar that replaces the path bar in select mode: a "select all" box that checks or
 * clears every row of the page.
 */
public class SelectBarController implements View.OnClickListener {
    private final BaseActivity activity;
    private final FileBrowserFragment fragment;
    private CheckBox allCheck;

    public SelectBarController(BaseActivity activity, FileBrowserFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public View createView() {
        // Each createView call makes a new box. setAllChecked needs createView to have run first,
        // or allCheck is null.
        this.allCheck = new CheckBox(activity);
        this.allCheck.setText(android.R.string.selectAll);
        this.allCheck.setOnClickListener(this);
        return this.allCheck;
    }

    public void setAllChecked(boolean checked) {
        this.allCheck.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        FileAdapter adapter = fragment.getFileAdapter();
        // The fragment may have no adapter yet; the click then only toggles the box.
        if (adapter != null)
            adapter.selectAll(allCheck.isChecked());
    }
}
