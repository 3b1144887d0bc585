package com.android.soltator.databasemanager.othermodels;

/** Kind of market price offered for a vintage; stored by name. */
public enum PriceAvailabilityType {
    ppc, vc, xdo
}
