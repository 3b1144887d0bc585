package app.jobs.events;

import java.io.File;

/**
 * Posted when a wine list image was scanned; fromShare is true for an image shared into the app.
 */
public class WineListScanEvent {

    public final File file;
    public final boolean fromShare;

    public WineListScanEvent(File file, boolean fromShare) {
        this.file = file;
        this.fromShare = fromShare;
    }
}
