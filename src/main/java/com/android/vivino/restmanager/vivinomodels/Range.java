package com.android.vivino.restmanager.vivinomodels;

/** A price range. */
public class Range {
    public int minimum;
    public int maximum;
}
