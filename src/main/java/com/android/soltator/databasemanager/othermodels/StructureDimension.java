package com.android.soltator.databasemanager.othermodels;

/** The taste structure scales a wine search can filter on. */
public enum StructureDimension {
    ACIDITY, FIZZINESS, INTENSITY, SWEETNESS, TANNIN
}
