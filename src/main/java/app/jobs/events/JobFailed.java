package app.jobs.events;

/**
 * Posted by a job whose run threw an Exception; the job is cancelled.
 */
public class JobFailed {

    public final Throwable throwable;

    public JobFailed(Throwable throwable) {
        this.throwable = throwable;
    }
}
