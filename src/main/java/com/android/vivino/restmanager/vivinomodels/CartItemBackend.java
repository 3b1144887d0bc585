package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.jsonModels.CheckoutPrice;

import java.math.BigDecimal;

/** Bottles of one vintage in a cart, at a merchant's price. */
public class CartItemBackend {
    public VintageBackend vintage;
    public CheckoutPrice price;
    public int bottle_count;
    public BigDecimal subtotal_amount;
    public boolean valid;
}
