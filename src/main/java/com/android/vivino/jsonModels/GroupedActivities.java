package com.android.vivino.jsonModels;

import java.util.List;

/** Activities shown as one row until the user expands it. */
public class GroupedActivities {
    public List<ActivityItem> activityItems;
}
