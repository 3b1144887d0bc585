/*
 * Copies the section's coupon code to the clipboard under the label "code" on each tap, passing
 * the copied-confirmation string resource. It reads section.coupon at tap time, so it copies
 * whatever coupon the live listener stored last.
 */
package app.market.sections;

import android.view.View;

import com.soltator.android.R;

import app.network.NetworkUtils;

/**
 *
 * Copies the coupon code to the clipboard
 */
public class CouponCopyListener implements View.OnClickListener {

    public final CouponSection section;

    public CouponCopyListener(CouponSection section) {
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        NetworkUtils.copyToClipboard(section.activity, "code", section.coupon.coupon_code, R.string.coupon_code_copied_to_clipboard);
    }
}
