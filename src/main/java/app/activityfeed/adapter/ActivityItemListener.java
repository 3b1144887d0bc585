package app.activityfeed.adapter;

import com.android.vivino.jsonModels.ActivityItem;

/** Told when the user acts on a feed row (a grouped or top stories row asks to be expanded, the header for a story). */
public interface ActivityItemListener {
    void onItemAction(ActivityItem item);

    /** The header was tapped: the user starts a story. */
    void onCreateStory();
}
