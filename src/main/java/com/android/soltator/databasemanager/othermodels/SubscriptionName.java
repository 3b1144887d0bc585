package com.android.soltator.databasemanager.othermodels;

/** Premium subscription plan names; stored by name. */
public enum SubscriptionName {
    Premium, Premium_Trial
}
