package app.jobs.events;

/**
 * Posted when the result of a label scan (by local id) has arrived; matched tells whether a wine was found.
 */
public class ScanResultEvent {

    public final Long localId;
    public final boolean matched;

    public ScanResultEvent(Long localId, boolean matched) {
        this.localId = localId;
        this.matched = matched;
    }
}
