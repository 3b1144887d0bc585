package com.android.vivino.restmanager.jsonModels;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.vivino.restmanager.vivinomodels.Market;

import java.util.Currency;
import java.util.Map;

/** The prices at which vintages can be bought in the user's market, by vintage id. */
public class PriceAvailabilityResponse {

    /** The best price of a vintage: amount, the amount it was discounted from, and its kind. */
    public static class Price {
        public long id;
        public float amount;
        public float discounted_from;
        public PriceAvailabilityType type;
        public Currency currency;
    }

    public Market market;
    public Map<Long, PriceAvailabilityBackend> vintages;
}
