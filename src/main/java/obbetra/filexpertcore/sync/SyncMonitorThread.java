package obbetra.filexpertcore.sync;

/** Keeps a thread alive beside the service for as long as it runs (until onDestroy clears running). */
class SyncMonitorThread implements Runnable {
    private final SyncService service;

    SyncMonitorThread(SyncService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Polls once a second, so it ends up to a second after running is cleared; an interrupt
        // ends it at once.
        while (service.running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
