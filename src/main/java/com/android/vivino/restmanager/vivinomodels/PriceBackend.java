package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Price;

/** A merchant's price of a vintage as the backend sends it. */
public class PriceBackend extends Price {
}
