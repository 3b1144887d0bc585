package com.android.soltator.databasemanager.othermodels;

/** What a feed activity's subject did; stored by name. */
public enum ActivityVerb {
    reviewed, posted
}
