/*
 * Updates the card-type icon after each edit of the card number field, using the brand detected
 * from the digits typed so far.
 */
package app.shop.checkout;

import android.text.Editable;
import android.text.TextWatcher;

import com.soltator.checkout.BillingBaseActivity;
import com.stripe.android.model.Card;

import app.network.NetworkUtils;

/** Shows the brand of the card number as it is typed. */
public class CardNumberWatcher implements TextWatcher {

    public final BillingBaseActivity activity;

    public CardNumberWatcher(BillingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field passes a null brand; otherwise a Stripe Card is built from the number
        // alone, with no expiry or CVC, and reports the brand it detects.
        NetworkUtils.showCardType(s.length() == 0 ? null : new Card.Builder(s.toString(), null, null, null).build().getBrand(),
                activity.creditCardTypeIcon);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
