package com.android.vivino.restmanager.vivinomodels;

/** A country's price range and the default range preselected in filters. */
public class PriceRange {
    public Range price_range;
    public Range defaults;
}
