package com.android.vivino.restmanager.vivinomodels;

/** A price range. */
public class Range {
    public float minimum;
    public float maximum;
}
