/*
 * Opens the system image picker once, turns each returned picture into a scan link and queues a
 * ScanLabelImageJob for it, then closes. The mode extra decides both whether several pictures may
 * be picked and which ScanMode the links carry.
 */
package com.android.soltator.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vivino.MainApplication;
import com.soltator.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.main.camera.ImportMode;
import app.jobs.ScanLabelImageJob;
import app.scan.ScanMode;

/**
 * Picks a label picture from the device (extra mode: ImportMode) and sends it for matching as a
 * linked label image (ScanLabelImageJob); in COMPARE mode several pictures may be picked, each
 * scanned into the quick-compare list.
 */
public class ImportPictureActivity extends BaseActivity {
    static final int PICK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open, so it is not launched a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode() == ImportMode.COMPARE), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> pictures = new ArrayList<>();
            // Several picks arrive as ClipData, and a single pick may arrive as the data URI.
            // Example: three pictures picked give three jobs.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) pictures.add(data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                pictures.add(data.getData());
            }
            for (Uri picture : pictures) {
                // The picture's URI and the scan mode travel as query parameters of the link.
                Uri link = new Uri.Builder().scheme("soltator").authority("scan")
                        .appendQueryParameter("scan_label_url", picture.toString())
                        .appendQueryParameter("scan_mode", mode() == ImportMode.COMPARE ? ScanMode.COMPARE.name() : ScanMode.SINGLE.name()).build();
                MainApplication.jobManager.addJobInBackground(new ScanLabelImageJob(link));
            }
        }
        // Closes on any result, a cancelled pick included.
        finish();
    }

    ImportMode mode() {
        // A missing extra or any value other than COMPARE counts as SINGLE.
        return getIntent().getSerializableExtra("mode") == ImportMode.COMPARE ? ImportMode.COMPARE : ImportMode.SINGLE;
    }
}
