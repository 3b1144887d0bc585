package com.android.soltator.databasemanager.othermodels;

/** Who may see a user's profile; stored by name. */
public enum UserVisibility {
    all, authorized
}
