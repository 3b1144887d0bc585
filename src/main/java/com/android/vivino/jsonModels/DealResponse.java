package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;

/** A deal on a vintage: the discounted checkout price. */
public class DealResponse {
    public CheckoutPrice price;
    public VintageBackend vintage;
}
