package com.android.vivino.restmanager.jsonModels;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;

/** A vintage with its best price in the user's market. */
public class PriceAvailabilityBackend {
    public PriceAvailabilityResponse.Price price;
    public VintageBackend vintage;
}
