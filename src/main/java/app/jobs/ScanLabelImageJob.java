/*
 * Runs a label image given from outside through ScanProcessor and announces the processed file on
 * the EventBus. The constructor reads the image location and the scan mode from query parameters
 * of the given uri. onRun waits two seconds, copies the image to a file, processes it in
 * Mode.LISTED, and posts a WineListScanEvent in wine-list mode or a LabelScanEvent otherwise.
 */
package app.jobs;

import android.net.Uri;
import android.util.Log;

import com.android.vivino.jsonModels.Mode;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import app.jobs.events.LabelScanEvent;
import app.jobs.events.WineListScanEvent;
import app.scan.ScanMode;
import app.scan.ScanProcessor;
import app.common.CollectionHelper;
import app.config.ImageFileUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class ScanLabelImageJob extends Job {
    public Uri scanLabelUrl;
    public static final String TAG = ScanLabelImageJob.class.getSimpleName();
    /**
     * SINGLE applies when no uri is given or when scan_mode cannot be parsed.
     */
    public ScanMode scanMode = ScanMode.SINGLE;

    public ScanLabelImageJob(Uri uri) {
        super(new Params(1));
        if (uri != null) {
            try {
                // A missing scan_label_url makes parsing throw, so both fields keep their
                // defaults.
                scanLabelUrl = Uri.parse(uri.getQueryParameter("scan_label_url"));
                // An unknown or missing scan_mode makes valueOf throw; the exception is logged,
                // scanMode stays SINGLE and scanLabelUrl keeps the value already parsed.
                scanMode = ScanMode.valueOf(uri.getQueryParameter("scan_mode"));
                String scanLabelMessage = "scanLabel: " + scanLabelUrl;
                String scanModeMessage = "scanMode: " + scanMode;
                String uriMessage = "uri: " + uri;
            } catch (Exception e) {
                CollectionHelper.logException("Exception: ", e, TAG);
            }
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        Log.e(TAG, "cancelled");
    }

    @Override
    public void onRun() throws Throwable {
        if (isCancelled()) return;
        // With no label url the job finishes without doing anything.
        if (scanLabelUrl != null && scanMode != null) {

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }

            // Copy or processing errors are logged and swallowed, so onRun completes normally and
            // no event is posted.
            try {
                File scannedLabelFile = ImageFileUtils.copyUriToFile(scanLabelUrl);
                ScanProcessor scanProcessor = new ScanProcessor();
                scanProcessor.processScan(scannedLabelFile, scanMode, Mode.LISTED);
                if (ScanMode.WINE_LIST.equals(scanMode)) {
                    EventBus.getDefault().post(new WineListScanEvent(scannedLabelFile, true));
                } else {
                    EventBus.getDefault().post(new LabelScanEvent(scannedLabelFile, true));
                }
            } catch (Exception e) {
                CollectionHelper.logException("Exception: ", e, TAG);
            }
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
