package com.soltator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.MainApplication;
import com.soltator.android.CoreApplication;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.db.DatabaseHelper;
import app.jobs.events.LabelScanEvent;
import backend.BackendServer;

/** J10: a label image linked into the app (soltator://scan?scan_label_url=...) is copied and uploaded for matching. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScanLinkTest {

    private final BlockingQueue<LabelScanEvent> scans = new LinkedBlockingQueue<>();
    private ActivityController<MainActivity> launcher;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void stop() throws InterruptedException {
        launcher.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        Thread t = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        t.start();
        t.join(15000);
    }

    @Subscribe
    public void onEvent(LabelScanEvent event) {
        scans.add(event);
    }

    @Test
    public void linkedLabelImageIsScanned() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        EventBus.getDefault().register(this);
        File image = new File(CoreApplication.instance.getFilesDir(), "linked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri link = new Uri.Builder().scheme("soltator").authority("scan")
                .appendQueryParameter("scan_label_url", Uri.fromFile(image).toString())
                .appendQueryParameter("scan_mode", "SINGLE").build();
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        launcher = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        LabelScanEvent scanned = scans.poll(20, TimeUnit.SECONDS);
        assertTrue(scanned.fromShare && scanned.file.exists());
        LabelScan scan = DatabaseHelper.getLabelScanDao().queryBuilder().unique();
        assertEquals(UploadStatus.Created, scan.getUpload_status());
    }
}
