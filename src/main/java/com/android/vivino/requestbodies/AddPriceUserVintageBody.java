package com.android.vivino.requestbodies;

/** Sets the price the user paid for one of their wines. */
public class AddPriceUserVintageBody {
    public Price price;

    public AddPriceUserVintageBody(Price price) {
        this.price = price;
    }
}
