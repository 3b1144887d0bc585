package app.scan;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.Mode;
import com.android.vivino.restmanager.vivinomodels.LabelScanBackend;
import com.soltator.android.CoreApplication;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.jobs.LabelScanPollJob;
import app.jobs.events.ScanEvent;
import app.location.AccountHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Response;

/**
 * Sends a label photo to the backend for matching: stores a new label scan under a fresh
 * processing id (with the photo's path), uploads the image with it and queues a LabelScanPollJob
 * that waits for the match. A single label listed among the user's wines (Mode.LISTED) becomes a
 * new wine of the user, whose rating, price and place the poll job then syncs; a label scanned to
 * compare becomes a row of the quick-compare list; a wine list stays a scan. Runs off the main thread.
 */
public class ScanProcessor {

    /** A failed upload leaves the stored scan with upload status Failed. */
    public void processScan(File image, ScanMode scanMode, Mode mode) throws IOException {
        LabelScan scan = new LabelScan();
        scan.setProcessing_id(UUID.randomUUID().toString());
        scan.setUpload_status(UploadStatus.Created);
        scan.setMatch_status(MatchStatus.Created);
        scan.setCreated_at(new Date());
        scan.setImage_path(image.getPath());
        DatabaseHelper.getLabelScanDao().insert(scan);
        if (ScanMode.COMPARE.equals(scanMode)) {
            QuickCompare compare = new QuickCompare();
            compare.setLabel_id(scan.getLocal_id());
            DatabaseHelper.getQuickCompareDao().insert(compare);
        } else if (ScanMode.SINGLE.equals(scanMode) && Mode.LISTED.equals(mode)) {
            AccountHelper.createUserVintage(scan);
        }
        EventBus.getDefault().post(new ScanEvent());

        Response<LabelScanBackend> response;
        try {
            response = ApiProvider.getInstance().getGoRestApi().uploadLabel(
                    RequestBody.create(MediaType.parse("text/plain"), scan.getProcessing_id()),
                    MultipartBody.Part.createFormData("image", image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image))).execute();
        } catch (IOException e) {
            scan.setUpload_status(UploadStatus.Failed);
            scan.update();
            EventBus.getDefault().post(new ScanEvent());
            throw e;
        }
        if (!response.isSuccessful() || response.body() == null) {
            scan.setUpload_status(UploadStatus.Failed);
            scan.update();
            EventBus.getDefault().post(new ScanEvent());
            return;
        }
        scan.setId(response.body().getId());
        scan.setMatch_status(response.body().getMatch_status());
        scan.update();
        LabelScanPollJob poll = new LabelScanPollJob(scan.getProcessing_id().hashCode(), scan.getProcessing_id(), CoreApplication.getCurrentUserId());
        poll.setApplyLocalUpdates(true);
        MainApplication.jobManager.addJobInBackground(poll);
    }
}
