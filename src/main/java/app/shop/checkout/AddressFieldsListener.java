package app.shop.checkout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.soltator.checkout.BillingBaseActivity;

/**
 * A stored card belongs to its billing address: when the user edits the billing address while
 * the stored card is shown, the new-card form opens instead.
 */
public class AddressFieldsListener implements TextWatcher {

    public final BillingBaseActivity activity;

    public AddressFieldsListener(BillingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!activity.cardEdited && activity.existingCreditCardView.getVisibility() == View.VISIBLE) {
            BillingBaseActivity.submitOrderWithFlag(activity, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
