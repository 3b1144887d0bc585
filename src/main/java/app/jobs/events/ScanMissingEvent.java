package app.jobs.events;

/**
 * Posted when a label scan could not be uploaded or matched.
 */
public class ScanMissingEvent {

    public final Long labelScanId;

    public ScanMissingEvent(Long labelScanId) {
        this.labelScanId = labelScanId;
    }
}
