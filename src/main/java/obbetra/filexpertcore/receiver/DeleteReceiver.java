/*
 * Handles a delete broadcast marked with "intent_from_delete" by looking up the ProgressTask whose
 * id it carries. If an activity is on top, handleDelete cancels and dismisses the task on the
 * calling thread. Otherwise it launches the main activity and hands the task to a
 * BackgroundDeleteTask thread. handleDelete always calls init and attach before checking the
 * task's status.
 */
package obbetra.filexpertcore.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.feprogress.ProgressTask;

public class DeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("intent_from_delete")) {
            // A missing id reads as 0, and an id with no task makes the whole broadcast a no-op.
            int taskId = intent.getIntExtra("intent_delete_id", 0);
            ProgressTask task = ProgressTask.findById(taskId);
            if (task != null) {
                if (BaseActivity.getTopActivity() != null) {
                    handleDelete(task, false);
                } else {
                    Intent mainIntent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an
                    // Activity.
                    mainIntent.setComponent(new ComponentName("obbetra.filexpert", "obbetra.filexpert.MainClassActivity"));
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                    new Thread(new BackgroundDeleteTask(this, task)).start();
                }
            }
        }
    }

    final void handleDelete(ProgressTask progressTask, boolean onUiThread) {
        progressTask.init();
        progressTask.attach(BaseActivity.getTopActivity());
        // Status 2 skips cancelling. Any other status is cancelled and dismissed, on the UI thread
        // through UiDeleteTask when onUiThread is true.
        if (progressTask.getStatus() != 2) {
            if (onUiThread) {
                BaseActivity.getTopActivity().runOnUiThread(new UiDeleteTask(this, progressTask));
            } else {
                progressTask.cancel();
                progressTask.dismiss();
            }
        }
    }
}
