/*
 * Runnable that calls startFileActivity on the activity held by the given StartupDelayTask, which
 * uses it to make that call on a new thread.
 */
package obbetra.filexpertcore.activity;

class StartFileActivityTask implements Runnable {

    final StartupDelayTask task;

    StartFileActivityTask(final StartupDelayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.startFileActivity();
    }
}
