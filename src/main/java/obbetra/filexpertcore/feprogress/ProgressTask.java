package obbetra.filexpertcore.feprogress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.SparseArray;

/**
 * A long file operation, known by its id, whose progress dialog follows the activity it is
 * attached to. The work reads isCancelled and sets its status (2 = done).
 */
public class ProgressTask {
    /**
     * Live tasks by id. A new task with an id already in use replaces the old entry.
     */
    private static final SparseArray<ProgressTask> tasks = new SparseArray<>();
    private final int id;
    /**
     * Volatile because the worker writes status and cancelled while the UI side reads them.
     */
    private volatile int status;
    private volatile boolean cancelled;
    private ProgressDialog dialog;

    public ProgressTask(int id) {
        this.id = id;
        synchronized (tasks) {
            tasks.put(id, this);
        }
    }

    public static ProgressTask findById(int id) {
        synchronized (tasks) {
            return tasks.get(id);
        }
    }

    /**
     * Drops the dialog of the activity the task was shown in.
     */
    public void init() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    /**
     * Shows the progress of an unfinished task in the given activity.
     */
    public void attach(final Activity activity) {
        if (activity == null || status == 2)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each attach makes a new dialog. Call init first, or the previous dialog stays on
                // screen.
                dialog = new ProgressDialog(activity);
                dialog.show();
            }
        });
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void dismiss() {
        init();
        // After this, findById no longer returns the task.
        synchronized (tasks) {
            tasks.remove(id);
        }
    }
}
