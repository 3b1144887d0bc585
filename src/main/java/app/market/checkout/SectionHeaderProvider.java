/*
 * Only the first row of the shipping options list starts a section, and every position gets the
 * same header text, read through the activity's resources.
 */
package app.market.checkout;

import com.soltator.android.R;
import com.soltator.checkout.ShippingOptionsActivity;

import app.sections.SectionHeaderDecoration;

/** The shipping options list is one section, under one header. */
public class SectionHeaderProvider implements SectionHeaderDecoration.SectionCallback {

    public final ShippingOptionsActivity activity;

    public SectionHeaderProvider(ShippingOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSection(int position) {
        // Only row 0 opens a section, whatever the list's length.
        return position == 0;
    }

    @Override
    public CharSequence getSectionHeader(int position) {
        return activity.getString(R.string.checkout_shipping_options);
    }
}
