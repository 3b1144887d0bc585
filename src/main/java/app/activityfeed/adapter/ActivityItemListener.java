package app.activityfeed.adapter;

import com.android.vivino.jsonModels.ActivityItem;

/** Told when the user acts on a feed row (a grouped row asks to be expanded). */
public interface ActivityItemListener {
    void onItemAction(ActivityItem item);
}
