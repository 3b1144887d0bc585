package com.android.soltator.databasemanager.othermodels;

import java.io.Serializable;

/** A vintage's rank out of a total within one scope (global, country, region, winery). */
public class RankingItem implements Serializable {
    public long rank;
    public long total;
}
