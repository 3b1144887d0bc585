package com.android.vivino.requestbodies;

/** A price the user paid for a bottle. */
public class Price {
    public Float amount;

    public Price(Float amount) {
        this.amount = amount;
    }
}
