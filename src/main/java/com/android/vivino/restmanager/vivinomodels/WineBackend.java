package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.LightWinery;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineStatistics;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.soltator.databasemanager.vivinomodels.Winery;

import java.util.List;

/** A wine as the backend sends it, with its winery, region, rating statistics, style, grapes and the foods it goes with. */
public class WineBackend extends Wine {
    public Winery winery;
    public LightWinery light_winery;
    public RegionBackend region;
    public WineStatistics statistics;
    public WineStyle style;
    public List<Grape> grapes;
    public List<Food> foods;
}
