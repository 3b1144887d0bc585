package com.android.vivino.restmanager.vivinomodels;

/** A vintage an explore search matched, with the price it matched at (null when none). */
public class MatchBackend {
    public VintageBackend vintage;
    public com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse.Price price;
}
