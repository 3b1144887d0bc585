package com.android.soltator.databasemanager.othermodels;

import com.android.soltator.databasemanager.vivinomodels.StatisticsStatus;

/** Rating figures of a vintage as shown on a card; null where unknown. */
public class Statistics {
    public StatisticsStatus status;
    public Float ratingsAverage;
    public Integer ratingsCount;
}
