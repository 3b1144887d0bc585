package app.location;

/**
 * Lets one load run at a time: tryStart opens a load unless one is running, finish ends it.
 */
public class LoadGate {

    private boolean running;

    /** True when no load was running; the caller's load is then the running one. */
    public synchronized boolean tryStart() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }

    public synchronized void finish() {
        running = false;
    }
}
