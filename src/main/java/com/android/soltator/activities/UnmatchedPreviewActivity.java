/*
 * Shows the photo of an unmatched label scan. It loads the user's wine named by the intent extra
 * and, when that wine has a label scan, loads the scan's stored image path into the label image
 * view.
 */
package com.android.soltator.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import app.core.main.share.UriUtils;
import app.db.DatabaseHelper;

/** The photo of a label no wine was found for (extra local_wine_id: the user's wine of the scan). */
public class UnmatchedPreviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unmatched_preview);
        // A missing extra gives -1.
        UserVintage vintage = DatabaseHelper.getUserVintageDao().load(getIntent().getLongExtra("local_wine_id", -1));
        // Without a wine or a scan, the screen shows no image.
        if (vintage != null && vintage.getLabelScan() != null) {
            Picasso.get().load(UriUtils.fromPath(vintage.getLabelScan().getImage_path())).into((ImageView) findViewById(R.id.label_image));
        }
    }
}
