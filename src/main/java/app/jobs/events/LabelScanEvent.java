package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;

import java.io.File;
import java.util.List;

/**
 * Posted when a label was scanned from an image (file; fromShare is true for an image shared into
 * the app), or when stored label scans changed (labelScans).
 */
public class LabelScanEvent {

    public final File file;
    public final boolean fromShare;
    public final List<LabelScan> labelScans;

    public LabelScanEvent(File file, boolean fromShare) {
        this.file = file;
        this.fromShare = fromShare;
        this.labelScans = null;
    }

    public LabelScanEvent(List<LabelScan> labelScans) {
        this.file = null;
        this.fromShare = false;
        this.labelScans = labelScans;
    }
}
