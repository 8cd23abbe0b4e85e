package obbetra.filexpertcore.sync;

import java.util.TimerTask;

/** Counts the seconds of a run; SyncService schedules it every second between commands 15 and 16. */
class ElapsedTimeTask extends TimerTask {
    private final SyncProgress state;

    ElapsedTimeTask(SyncService service, SyncProgress state) {
        this.state = state;
    }

    @Override
    public void run() {
        // elapsedSeconds is volatile, so the progress screen sees each new count.
        state.elapsedSeconds++;
    }
}
