package com.android.soltator.databasemanager.vivinomodels;

/** Whether a vintage's rating statistics are shown; stored by name. */
public enum StatisticsStatus {
    Normal, BELOW_THRESHOLD
}
