package com.android.vivino.restmanager.jsonModels;

import java.io.Serializable;
import java.util.List;

/** A case of bottles put together at one merchant for the user. */
public class MixedCase implements Serializable {
    public long merchantId;
    public List<MixedContent> contents;
    public float totalPrice;
    public float averageRating;
    public boolean qualifyFreeShipping;
}
