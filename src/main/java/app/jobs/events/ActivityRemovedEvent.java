package app.jobs.events;

import java.util.List;

/**
 * Sticky event naming the stories that were removed, so the feed drops them.
 */
public class ActivityRemovedEvent {

    public final List<Long> ids;

    public ActivityRemovedEvent(List<Long> ids) {
        this.ids = ids;
    }
}
