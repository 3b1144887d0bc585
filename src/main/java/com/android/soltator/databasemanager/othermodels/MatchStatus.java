package com.android.soltator.databasemanager.othermodels;

/** Where a label scan stands in matching; stored by name (the upgrade SQL compares the names). */
public enum MatchStatus {
    Created, Analyzing, Matched, Failed, Offline, RetryFailedUpload
}
