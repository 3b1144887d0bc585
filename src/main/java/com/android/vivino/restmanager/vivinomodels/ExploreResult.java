package com.android.vivino.restmanager.vivinomodels;

import java.util.List;

/** One page of an explore search: the matches, how many there are in all, and the market. */
public class ExploreResult {
    public int records_matched;
    public List<MatchBackend> matches;
    public Market market;
}
