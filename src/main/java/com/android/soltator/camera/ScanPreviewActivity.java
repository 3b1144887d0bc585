/*
 * Shows a stored wine's label scan inside a ScanningFragment and sends the user on to other
 * screens. onCreate loads a UserVintage by the "local_wine_id" extra and checks that its label
 * image file exists on disk. It then adds the fragment once; when the activity is recreated, it
 * looks the existing fragment up again. The activity is registered on the default EventBus only
 * between onStart and onStop, so preview-transition, share and scan-error events are handled only
 * in that window, on the main thread. A missing vintage, image path, Uri or file ends the activity
 * at once.
 */
package com.android.soltator.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.core.main.camera.DialogOkListener;
import app.core.main.camera.ImportMode;
import app.db.DatabaseHelper;
import app.core.main.scan.ScanningFragment;
import app.core.main.share.ShareDialog;
import app.core.main.share.ShareSource;
import app.core.main.share.UriUtils;
import app.core.main.ui.events.PreviewTransitionEvent;
import app.core.main.ui.events.ScanErrorEvent;
import app.core.main.ui.events.ShareEvent;

import com.android.soltator.activities.UnmatchedPreviewActivity;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.soltator.android.activities.BaseActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.core.content.ContextCompat;

import soltator.web.app.R;

public class ScanPreviewActivity extends BaseActivity implements ScanningFragment.Listener {
    public static final String TAG = ScanPreviewActivity.class.getSimpleName();
    public ScanningFragment scanFragment;

    // Without camera permission the user is sent to pick a picture instead.
    @Override
    public void onScanCancelled() {
        // When the "fromsendto" extra is true the activity just closes, whatever the permission
        // state; a missing extra counts as false.
        boolean fromsendto = getIntent().getBooleanExtra("fromsendto", false);

        if (fromsendto) {
            finish();
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(ScanPreviewActivity.this, ImportPictureActivity.class);
            i.putExtra("mode", ImportMode.SINGLE);
            startActivity(i);

            // Closing after starting the import screen keeps Back from returning to this empty
            // preview.
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importscan);

        // The fragment is built only on first creation; after a configuration change the fragment
        // manager restores it, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            // A missing extra asks the DAO for id -1.
            UserVintage vintage = DatabaseHelper.getUserVintageDao().load(getIntent().getLongExtra("local_wine_id", -1));
            String imagePath = vintage != null ? vintage.getLabelScan().getImage_path() : null;
            Uri imagePathUri = UriUtils.fromPath(imagePath);

            // All three must hold: a vintage, a stored image path, and a path that UriUtils turned
            // into a Uri.
            if (vintage != null && vintage.getLabelScan().getImage_path() != null && imagePathUri != null) {
                File file = new File(imagePathUri.getPath());
                // A path whose file has been deleted ends the activity before any fragment exists;
                // the return skips the fragment setup below.
                if (!file.exists()) {
                    finish();
                    return;
                }

                scanFragment = ScanningFragment.newInstance(vintage, true, true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.scanning_fragment_container, scanFragment);
                transaction.commit();
            } else {
                finish();
            }
        } else {
            // Restores the field so the scan-error handler can still call stopScanning on the
            // restored fragment.
            scanFragment = (ScanningFragment) getSupportFragmentManager().findFragmentById(R.id.scanning_fragment_container);
        }
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public void onScanStarted() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PreviewTransitionEvent event) {
        Intent i = event.intent;
        // Reuses the event's intent, with its extras, but retargets it at
        // UnmatchedPreviewActivity.
        i.setClass(this, UnmatchedPreviewActivity.class);
        // The event's transition options are passed only on API 22 and later; older devices get a
        // plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ContextCompat.startActivity(this, i, event.options);
        } else {
            startActivity(i);
        }

        // Finishes once the exit transition has run, not at once, so the shared transition can
        // play.
        supportFinishAfterTransition();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, matching the register in onStart, so no event reaches a
        // stopped activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareEvent event) {
        // The dialog is built on the activity carried by the event, not necessarily on this one.
        ShareDialog shareDialog = new ShareDialog(event.activity);
        shareDialog.setItem(event.item);
        shareDialog.title = event.title;
        shareDialog.text = event.text;
        shareDialog.link = event.link;
        shareDialog.source = ShareSource.SCAN;
        shareDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanErrorEvent event) {
        // Scanning is stopped before the error shows; the dialog cannot be dismissed by Back, so
        // only the OK listener, which gets this activity, closes it.
        scanFragment.stopScanning();
        String msg = event.message;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.yes, new DialogOkListener(ScanPreviewActivity.this));
        builder.setCancelable(false);
        builder.show();
    }
}
