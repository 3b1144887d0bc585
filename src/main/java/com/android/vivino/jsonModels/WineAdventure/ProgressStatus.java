package com.android.vivino.jsonModels.WineAdventure;

/** Where a user stands in an adventure. */
public enum ProgressStatus {
    STARTED, VOTED, COMPLETED
}
