package com.android.vivino.restmanager.jsonModels;

import com.android.soltator.databasemanager.vivinomodels.Median;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

/** A vintage with its best price in the user's market and the median of its prices there. */
public class PriceAvailabilityBackend {
    public PriceAvailabilityResponse.Price price;
    public Median median;
    public VintageBackend vintage;
}
