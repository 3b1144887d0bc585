package com.stripe.android;

import com.stripe.android.model.Source;

/**
 * Stand-in for the Stripe Android SDK's answer to a source creation.
 */
public interface SourceCallback {

    void onError(Exception error);

    void onSuccess(Source source);
}
