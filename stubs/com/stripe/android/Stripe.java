package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import java.util.UUID;

/**
 * Stand-in for the Stripe Android SDK's client (an outside payment service, not reached here).
 * It declines every card unless a test has called {@link #acceptCards(boolean)}; then it makes
 * a new source with a fresh id. Callbacks run on the main thread, as the SDK's do.
 */
public class Stripe {

    private static volatile boolean acceptCards;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** Stand-in control for tests: whether sources are created (true) or declined (false). */
    public static void acceptCards(boolean accept) {
        acceptCards = accept;
    }

    /** Creates a source for the card in {@code params}; the answer goes to {@code callback}. */
    public void createSource(final SourceParams params, final SourceCallback callback) {
        final boolean accepted = acceptCards && publishableKey != null && params.getCard() != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accepted) {
                callback.onSuccess(new Source("src_" + UUID.randomUUID().toString().replace("-", "")));
            } else {
                callback.onError(new StripeException("Your card was declined.", null, 402));
            }
        });
    }
}
