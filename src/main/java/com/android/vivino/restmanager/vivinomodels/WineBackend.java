package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.LightWinery;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineStatistics;
import com.android.soltator.databasemanager.vivinomodels.Winery;

/** A wine as the backend sends it, with its winery, region and rating statistics. */
public class WineBackend extends Wine {
    public Winery winery;
    public LightWinery light_winery;
    public RegionBackend region;
    public WineStatistics statistics;
}
