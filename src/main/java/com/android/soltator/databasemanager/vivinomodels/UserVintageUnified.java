package com.android.soltator.databasemanager.vivinomodels;

/** Row of the wine list cursor, which joins a user vintage with its wine data. */
public class UserVintageUnified {

    /** Columns the list query adds to the table columns. */
    public enum CustomColumns {
        SECTION
    }
}
