package app.shop.checkout;

import com.soltator.checkout.BillingBaseActivity;
import com.stripe.android.SourceCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;

/**
 * The answer of the payment service to a card: a source goes into the order (with the card's
 * last digits, expiry and brand kept for the next steps); a refusal shows the service's error.
 */
public class CardSourceCallback implements SourceCallback {

    public final BillingBaseActivity activity;
    public final Card card;

    public CardSourceCallback(BillingBaseActivity activity, Card card) {
        this.activity = activity;
        this.card = card;
    }

    @Override
    public void onSuccess(Source source) {
        activity.putBillingState(activity.getIntent(), card);
        activity.submitOrder(source.getId());
    }

    @Override
    public void onError(Exception error) {
        BillingBaseActivity.onStripeError(activity, error);
    }
}
