package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.util.ArrayList;

/** A vintage with the prices merchants sell it at (the cheapest first); available when one does. */
public class MerchantCheckoutPricesAndAvailability {
    public VintageBackend vintage;
    public ArrayList<CheckoutPrice> prices;
    public boolean available;
}
