package com.android.vivino.restmanager.jsonModels;

import java.io.Serializable;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

/** A vintage of a mixed case at a merchant's price. */
public class MixedCaseItem implements Serializable {
    public VintageBackend vintage;
    public CheckoutPrice price;
}
