/*
 * Runnable that handleDelete posts to the top activity's UI thread; it cancels and dismisses the
 * task and ignores any exception either call throws.
 */
package obbetra.filexpertcore.receiver;

import obbetra.filexpertcore.feprogress.ProgressTask;

class UiDeleteTask implements Runnable {
    final ProgressTask task;

    final DeleteReceiver receiver;

    UiDeleteTask(DeleteReceiver receiver, ProgressTask progressTask) {

        this.receiver = receiver;
        this.task = progressTask;
    }

    @Override
    public void run() {

        try {
            task.cancel();
            task.dismiss();
        } catch (Exception e) {
        }
    }

}
