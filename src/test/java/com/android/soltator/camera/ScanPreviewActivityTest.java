/*
 * Tests how ScanPreviewActivity ends for a stored label scan, chosen by its match and upload
 * status. Each test stores a one-byte label photo, a LabelScan with the chosen statuses and a
 * UserVintage linked to that scan. It then starts the activity with the wine's local id and checks
 * the activity it opens next, the dialog it shows or whether it finishes. The controller field
 * links start to the teardown in close.
 */
package com.android.soltator.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.android.soltator.activities.UnmatchedPreviewActivity;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.core.main.ui.events.ScanErrorEvent;
import app.db.DatabaseHelper;

/** The scan preview of a stored label photo and how it ends. */
@RunWith(RobolectricTestRunner.class)
public class ScanPreviewActivityTest {

    /**
     * Set by start and torn down in close, so every test must call start at least once or close
     * fails on a null controller.
     */
    private ActivityController<ScanPreviewActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** A wine of the user whose label photo was scanned with that outcome. */
    private static long wine(MatchStatus match, UploadStatus upload) throws Exception {
        // Every call uses the same file name, so each call overwrites the previous photo; the last
        // test relies on this when it deletes the file.
        File photo = new File(CoreApplication.instance.getFilesDir(), "label.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1});
        }
        LabelScan scan = new LabelScan();
        scan.setMatch_status(match);
        scan.setUpload_status(upload);
        scan.image_path = photo.getPath();
        // The scan is stored before the wine because the wine refers to it through the scan's
        // local id.
        DatabaseHelper.getLabelScanDao().insert(scan);
        UserVintage wine = new UserVintage();
        wine.local_label_id = scan.getLocal_id();
        DatabaseHelper.getUserVintageDao().insert(wine);
        return wine.getLocal_id();
    }

    private ScanPreviewActivity start(long wineId) {
        // Robolectric does not create the app's content providers by itself; Picasso's provider
        // supplies the context that Picasso needs to load the photo.
        Robolectric.setupContentProvider(PicassoProvider.class);
        controller = Robolectric.buildActivity(ScanPreviewActivity.class, new Intent().putExtra("local_wine_id", wineId)).setup();
        // Drains posted main-thread work, such as a redirect or an error dialog, so the assertions
        // see the state after it has run.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void aLabelWithoutWineGoesOnToTheUnmatchedPreview() throws Exception {
        // A failed match with a completed upload means no wine was found for the label, so the
        // activity should hand the same wine id on and finish.
        long wineId = wine(MatchStatus.Failed, UploadStatus.Completed);
        ScanPreviewActivity activity = start(wineId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnmatchedPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(wineId, next.getLongExtra("local_wine_id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedUploadShowsAnErrorWhoseOkCloses() throws Exception {
        ScanPreviewActivity activity = start(wine(MatchStatus.Created, UploadStatus.Failed));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click handling may post work, so the looper is drained before the activity
        // is checked for finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanErrorAfterTheScreenIsRecreatedShowsTheError() throws Exception {
        start(wine(MatchStatus.Analyzing, UploadStatus.Completed));
        // Recreating replaces the activity instance, so the error dialog shows only if the new
        // instance also receives the event.
        controller.recreate();
        EventBus.getDefault().post(new ScanErrorEvent("Label unreadable"));
        // No looper idle follows the post, so the dialog must be shown while the event is being
        // delivered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelWithoutCameraOpensThePictureImportAndAMissingPhotoCloses() throws Exception {
        ScanPreviewActivity activity = start(wine(MatchStatus.Analyzing, UploadStatus.Completed));
        // The permission is denied only after start, so setup runs with the default permissions
        // and only the cancel click sees the denial.
        shadowOf((Application) CoreApplication.instance).denyPermissions("android.permission.CAMERA");
        activity.findViewById(R.id.scan_cancel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportPictureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The first activity is torn down here because the next start replaces the controller, and
        // close then tears down only the second one.
        controller.pause().stop().destroy();

        long photoGone = wine(MatchStatus.Analyzing, UploadStatus.Completed);
        // The stored image_path now points at no file, so starting for this wine should finish at
        // once.
        new File(CoreApplication.instance.getFilesDir(), "label.jpg").delete();
        assertTrue(start(photoGone).isFinishing());
    }
}
