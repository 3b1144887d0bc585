package app.jobs;

import com.birbit.android.jobqueue.Params;

/**
 * Base of the jobs that bring local changes to the backend: a network job run in order with the
 * other jobs of its group, with SoltatorJob's retry rules.
 */
public abstract class BaseSyncJob extends SoltatorJob {

    public BaseSyncJob(String group, int priority) {
        super(new Params(priority).requireNetwork().groupBy(group));
    }

    /** Also tags the job with the given number, so a caller can cancel it by that tag. */
    public BaseSyncJob(String group, int priority, long tag) {
        super(new Params(priority).requireNetwork().groupBy(group).addTags(String.valueOf(tag)));
    }

    /** Posts an event to the bus. */
    public void post(Object event) {
        postEvent(event);
    }
}
