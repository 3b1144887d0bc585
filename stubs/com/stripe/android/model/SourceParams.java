package com.stripe.android.model;

/**
 * Stand-in for the Stripe Android SDK's source parameters; only card sources are made.
 */
public class SourceParams {

    private final Card card;

    private SourceParams(Card card) {
        this.card = card;
    }

    public static SourceParams createCardParams(Card card) {
        return new SourceParams(card);
    }

    public Card getCard() {
        return card;
    }
}
