package com.android.vivino.jsonModels;

/** A coupon applied to a cart. */
public class Coupon {
    public String code;
    public String message;
}
