package com.android.vivino.jsonModels;

/** A role the backend gives a user. */
public class UserRole {

    /** The role names, as stored in the prefs_user_roles set. */
    public enum Role {
        BETA, EMPLOYEE
    }
}
