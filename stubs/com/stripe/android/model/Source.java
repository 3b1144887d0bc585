package com.stripe.android.model;

/**
 * Stand-in for the Stripe Android SDK's source: a chargeable reference to a card, by id.
 */
public class Source {

    private final String id;

    public Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
