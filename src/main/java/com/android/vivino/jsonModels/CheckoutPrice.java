package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.util.Currency;

/** A merchant's price for a vintage at checkout, with the deal it belongs to if any. */
public class CheckoutPrice implements Serializable {

    /** The deal a price belongs to. */
    public static class Deal implements Serializable {
        public PromoPageInformation promo_page_information;
    }

    public long id;
    public float amount;
    public Currency currency;
    public Float discount_from_price;
    public Deal deal;
}
