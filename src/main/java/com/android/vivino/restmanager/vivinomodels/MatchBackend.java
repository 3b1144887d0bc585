package com.android.vivino.restmanager.vivinomodels;

/** A vintage an explore search matched. */
public class MatchBackend {
    public VintageBackend vintage;
}
