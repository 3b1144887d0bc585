package com.stripe.android.exception;

/**
 * Stand-in for the Stripe Android SDK's error: a message and the HTTP status.
 */
public class StripeException extends Exception {

    private final Integer statusCode;

    public StripeException(String message, String requestId, Integer statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
