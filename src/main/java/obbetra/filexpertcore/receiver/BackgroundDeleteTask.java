package obbetra.filexpertcore.receiver;

import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.feprogress.ProgressTask;

/**
 * Waits (up to 10 s) for the main app that DeleteReceiver started to bring an activity to the top,
 * then has the task cancelled on that activity's UI thread, or right here if none came.
 */
class BackgroundDeleteTask implements Runnable {
    final DeleteReceiver receiver;
    final ProgressTask task;

    BackgroundDeleteTask(DeleteReceiver receiver, ProgressTask task) {
        this.receiver = receiver;
        this.task = task;
    }

    @Override
    public void run() {
        // An interrupt ends the wait early; the task is still handed on.
        try {
            // 100 waits of 100 ms make the 10 s limit.
            for (int i = 0; i < 100 && BaseActivity.getTopActivity() == null; i++)
                Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // true when an activity came up within the wait.
        receiver.handleDelete(task, BaseActivity.getTopActivity() != null);
    }
}
