package app.jobs.events;

import com.android.vivino.jsonModels.ActivityItem;

/**
 * Sticky event carrying a new story for the top of the feed.
 */
public class TopStoryInsertedEvent {

    public final ActivityItem item;

    public TopStoryInsertedEvent(ActivityItem item) {
        this.item = item;
    }
}
