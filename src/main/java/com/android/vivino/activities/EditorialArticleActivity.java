/*
 * Shows a market editorial passed as the "editorial article" extra in one plain TextView built in
 * code, with the headline, intro and pitch separated by blank lines.
 */
package com.android.vivino.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.soltator.android.activities.BaseActivity;
import com.soltator.android.models.MarketEditorial;

/**
 * The market's editorial article, opened with the extra "editorial article": headline, intro and
 * pitch.
 */
public class EditorialArticleActivity extends BaseActivity {
    public TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketEditorial editorial = (MarketEditorial) getIntent().getSerializableExtra("editorial article");
        text = new TextView(this);
        // Without the extra the view is still shown, only empty, rather than failing on a null
        // editorial.
        if (editorial != null) {
            text.setText(editorial.headline + "\n\n" + editorial.intro + "\n\n" + editorial.pitch);
        }
        setContentView(text);
    }
}
