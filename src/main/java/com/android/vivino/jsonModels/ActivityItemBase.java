package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;

/** A row of the activity feed, of the kind its object type names. */
public class ActivityItemBase {
    public ActivityObjectType object_type;
}
