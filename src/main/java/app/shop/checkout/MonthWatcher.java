/*
 * Moves focus from the billing screen's month field to its year field when the watched text ends
 * up exactly two characters long, but only while the month field has focus, so text set while the
 * user is in another field does not move the cursor.
 */
package app.shop.checkout;

import android.text.Editable;
import android.text.TextWatcher;

import com.soltator.checkout.BillingBaseActivity;

/** Moves on to the year once two month digits are typed. */
public class MonthWatcher implements TextWatcher {

    public final BillingBaseActivity activity;

    public MonthWatcher(BillingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 2 && activity.month.hasFocus()) activity.year.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
