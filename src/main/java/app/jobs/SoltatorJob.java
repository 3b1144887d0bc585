/*
 * Base class for the app's network jobs. It builds queue parameters that require network and group
 * jobs by an identifier, gives subclasses shortcuts to the API clients, the event bus and the job
 * manager, and supplies the default retry policy. Subclasses do their work in onRun and ask for a
 * retry by throwing a Throwable that is not an Exception.
 */
package app.jobs;

import android.content.res.Resources;
import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.retrofit.VivinoGoRestInterface;
import com.android.vivino.retrofit.VivinoRestInterface;
import com.soltator.android.CoreApplication;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import org.greenrobot.eventbus.EventBus;

import app.api.ApiProvider;
import app.jobs.events.JobFailed;

import java.io.IOException;

public class SoltatorJob extends Job {

    public static final String TAG = SoltatorJob.class.getSimpleName();
    public static String QUEUE_1 = "queue1";
    public static String QUEUE_2 = "queue2";

    private static Params newParams(int priority, String identifier) {
        Params params = new Params(priority);
        params.requireNetwork();
        // Jobs sharing an identifier form one group, which the job queue runs one at a time.
        params.groupBy(identifier);
        return params;
    }

    public SoltatorJob(Params params) {
        super(params);
    }

    public SoltatorJob(int priority, String identifier) {
        super(newParams(priority, identifier));
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void addJob(Job job) {
        // Enqueues through the application's shared job manager in the background, so the calling
        // run is not blocked.
        MainApplication.jobManager.addJobInBackground(job);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

    }

    /**
     * Called when job is cancelled.
     */
    @Override
    public void onCancel(int cancelReason, Throwable throwable) {

    }

    /**
     * Decides whether and when the job is run again after a throwable.
     */
    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        // Any Exception, IOException included, cancels the job and posts JobFailed; only
        // Throwables outside Exception, such as the plain Throwables subclasses throw, reach the
        // backoff below.
        if(throwable instanceof IOException) {
            Log.w(TAG, "IOException caught - cancel request as it makes no sense to retry");
            postEvent(new JobFailed(throwable));
            return RetryConstraint.CANCEL;
        } else if (throwable instanceof Exception) {
            Log.w(TAG, "Exception caught - cancel request as it makes no sense to retry");
            postEvent(new JobFailed(throwable));
            return RetryConstraint.CANCEL;
        }

        String runCountText = "runCount: " + runCount;

        if(runCount >= maxRunCount) {
            return RetryConstraint.CANCEL;
        } else {
            //exponential backoff on retry. 1s, 2s, 4s, 8s.
            RetryConstraint retryConstraint = new RetryConstraint(true);
            // runCount 0 and 1 both give 2^0 = 1 s, and runCount 3 gives 4 s. The delay applies to
            // the whole group, so other jobs with the same identifier wait too.
            retryConstraint.setNewDelayInMs((long)Math.pow(2, Math.max(0, runCount - 1)) * 1000);
            retryConstraint.setNewDelayInMs(retryConstraint.getNewDelayInMs());
            retryConstraint.setApplyNewDelayToGroup(true);
            return retryConstraint;
        }
    }

    public VivinoGoRestInterface getGoRestApi() {
        return ApiProvider.getInstance().getGoRestApi();
    }

    public VivinoRestInterface getRestApi() {
        return ApiProvider.getInstance().restApi;
    }

    public Resources getResources() {
        return CoreApplication.instance.getResources();
    }
}
