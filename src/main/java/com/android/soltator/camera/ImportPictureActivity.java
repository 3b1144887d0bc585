package com.android.soltator.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vivino.MainApplication;
import com.soltator.android.activities.BaseActivity;

import app.jobs.ScanLabelImageJob;

/**
 * Picks a label picture from the device (extra mode: ImportMode) and sends it for matching as a
 * linked label image (ScanLabelImageJob).
 */
public class ImportPictureActivity extends BaseActivity {
    static final int PICK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri link = new Uri.Builder().scheme("soltator").authority("scan")
                    .appendQueryParameter("scan_label_url", data.getData().toString())
                    .appendQueryParameter("scan_mode", "SINGLE").build();
            MainApplication.jobManager.addJobInBackground(new ScanLabelImageJob(link));
        }
        finish();
    }
}
