package app.jobs.events;

/**
 * Posted by ExploreWinesJob when the explore request gave too few wines.
 */
public class ExploreFailedEvent {

    public final Class target;

    public ExploreFailedEvent(Class target) {
        this.target = target;
    }
}
