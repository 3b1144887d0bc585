package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.vivino.jsonModels.ActivityItem;

/** A review as the backend sends it, with its author and, in the feed, its activity. */
public class ReviewBackend extends Review {
    public UserBackend user;
    public ActivityItem activity;
}
