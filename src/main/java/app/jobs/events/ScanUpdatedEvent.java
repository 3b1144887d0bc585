package app.jobs.events;

/**
 * Posted when the user vintage (by local id) of a scan was updated.
 */
public class ScanUpdatedEvent {

    public final Long localId;

    public ScanUpdatedEvent(Long localId) {
        this.localId = localId;
    }
}
