package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.restmanager.vivinomodels.LabelScanBackend;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.jobs.events.LabelScanEvent;
import retrofit2.Response;

/**
 * Brings the backend's results for label scans already uploaded (by remote id) to the device: each
 * stored scan gets its upload and match status and matched vintage, a user vintage of a matched
 * scan gets the vintage, and the changed scans are posted in a LabelScanEvent. A scan the backend
 * is still matching is left for a later run.
 */
public class ScanUploadTask extends BaseSyncJob {

    public final List<Long> labelScanIds;

    /** labelScan, when not null, is one more scan to bring up to date. */
    public ScanUploadTask(LabelScan labelScan, List<Long> labelScanIds) {
        super(QUEUE_1, 2);
        this.labelScanIds = new ArrayList<>(labelScanIds);
        if (labelScan != null && labelScan.getId() != null) {
            this.labelScanIds.add(labelScan.getId());
        }
    }

    @Override
    public void onRun() throws Throwable {
        List<LabelScan> changed = new ArrayList<>();
        for (Long id : labelScanIds) {
            LabelScan scan = DatabaseHelper.getLabelScanDao().queryBuilder()
                    .where(LabelScanDao.Properties.Id.eq(id)).limit(1).unique();
            if (scan == null) {
                continue;
            }
            Response<LabelScanBackend> response = getGoRestApi().getLabel(id).execute();
            LabelScanBackend remote = response.body();
            if (!response.isSuccessful() || remote == null) {
                continue;
            }
            scan.setUpload_status(remote.getUpload_status());
            scan.setMatch_status(remote.getMatch_status());
            scan.setVintage_id(remote.getVintage_id());
            scan.setUser_vintage_id(remote.getUser_vintage_id());
            scan.update();
            if (scan.getVintage_id() != null) {
                UserVintage uv = DatabaseHelper.getUserVintageDao().queryBuilder()
                        .where(UserVintageDao.Properties.Local_label_id.eq(scan.getLocal_id())).limit(1).unique();
                if (uv != null && uv.getVintage_id() == null) {
                    uv.setVintage_id(scan.getVintage_id());
                    uv.update();
                }
            }
            changed.add(scan);
        }
        if (!changed.isEmpty()) {
            post(new LabelScanEvent(changed));
        }
    }
}
