/*
 * Moves focus from the year field to the CVC field when the watched text is exactly two characters
 * long and the year field has focus. This fires on every change that leaves two characters,
 * including a deletion from three.
 */
package app.shop.checkout;

import android.text.Editable;
import android.text.TextWatcher;

import com.soltator.checkout.BillingBaseActivity;

/** Moves on to the CVC once two year digits are typed. */
public class YearWatcher implements TextWatcher {

    public final BillingBaseActivity activity;

    public YearWatcher(BillingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 2 && activity.year.hasFocus()) activity.cvc.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
