package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.models.CardType;

import java.util.Date;

/** A super card: a vintage the market puts forward for a reason (its card type). */
public class Card {

    /** Why the card is shown: its price at checkout, style, top list or wishlist date. */
    public static class Metadata {
        public CheckoutPrice checkout_price;
        public WineStyle wine_style;
        public TopList toplist;
        public Date wishlisted_at;
    }

    public CardType card_type;
    public VintageBackend vintage;
    public UserVintageBackend user_vintage;
    public PriceAvailabilityResponse price;
    public Metadata metadata;
}
