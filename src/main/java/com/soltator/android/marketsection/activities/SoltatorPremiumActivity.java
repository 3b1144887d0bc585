package com.soltator.android.marketsection.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

/**
 * Premium screen, opened with "go_premium" from the market's premium banner. No purchase can be
 * made in this build: the screen says so and answers RESULT_CANCELED, so nothing turns premium.
 */
public class SoltatorPremiumActivity extends BaseActivity {
    public TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        text.setText(R.string.premium_purchase_unavailable);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
