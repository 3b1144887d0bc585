package app.jobs.events;

import java.util.List;

/**
 * Sticky event naming the stories whose text was just edited, so the feed redraws them.
 */
public class ActivityAddedEvent {

    public final List<Long> ids;

    public ActivityAddedEvent(List<Long> ids) {
        this.ids = ids;
    }
}
