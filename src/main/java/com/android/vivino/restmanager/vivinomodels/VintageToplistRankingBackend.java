package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.VintageTopListRanking;

/** A vintage's place in a top list, with the list. */
public class VintageToplistRankingBackend extends VintageTopListRanking {
    public TopListBackend top_list;
}
