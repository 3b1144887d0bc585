package com.android.vivino.jsonModels;

/** A user's membership level. */
public enum Membership {
    PREMIUM
}
