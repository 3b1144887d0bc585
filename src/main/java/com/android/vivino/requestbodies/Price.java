package com.android.vivino.requestbodies;

/** The price the user paid for a bottle, as sent to the backend. */
public class Price {
    public Float amount;
    public String currency;

    public Price(com.android.soltator.databasemanager.vivinomodels.Price paid) {
        this.amount = paid.getAmount();
        this.currency = paid.getCurrency();
    }
}
