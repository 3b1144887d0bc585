package com.android.vivino.jsonModels;

/** A merchant's checkout price for a vintage being compared. */
public class MerchantCheckoutPricesAndAvailability {
    public CheckoutPrice price;
}
