package com.android.vivino.requestbodies;

/** Adds bottles of a merchant's price to the cart of that merchant. */
public class PostCartBody {
    public long price_id;
    public String image;
    public long vintage_id;
    public int quantity;

    public PostCartBody(long price_id, String image, long vintage_id, int quantity) {
        this.price_id = price_id;
        this.image = image;
        this.vintage_id = vintage_id;
        this.quantity = quantity;
    }
}
