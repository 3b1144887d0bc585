package com.soltator.android.models;

/** A promotion coupon offered in a country. */
public class VCPromoCoupon {
    public String coupon_code;
    public String coupon_discount;
}
