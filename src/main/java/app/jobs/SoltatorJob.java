package app.jobs;

import android.content.res.Resources;
import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.retrofit.VivinoGoRestInterface;
import com.android.vivino.retrofit.VivinoRestInterface;
import com.soltator.android.CoreApplication;

import app.api.ApiProvider;
import app.jobs.events.JobFailed;

import java.io.IOException;

public class SoltatorJob extends h.d.a.a.i_2 {

    public static final String TAG = SoltatorJob.class.getSimpleName();
    public static String QUEUE_1 = "queue1";
    public static String QUEUE_2 = "queue2";

    /**
     * Builds the job parameters from a priority and an identifier string.
     */
    private static h.d.a.a.p_2 newParams(int priority, String identifier) {
        h.d.a.a.p_2 params = new h.d.a.a.p_2(priority);
        params.a();
        params.b = identifier;
        return params;
    }

    public SoltatorJob(h.d.a.a.p_2 params) {
        super(params);
    }

    public SoltatorJob(int priority, String identifier) {
        super(newParams(priority, identifier));
    }

    public void postEvent(Object event) {
        s.b.b.c.c().b(event);
    }

    public void addJob(h.d.a.a.i_2 job) {
        MainApplication.jobManager.a(job);
    }

    @Override
    public void k() {

    }

    @Override
    public void l() throws Throwable {

    }

    /**
     * Called when job is cancelled.
     */
    @Override
    public void a(int cancelReason, Throwable throwable) {

    }

    /**
     * Decides whether and when the job is run again after a throwable.
     */
    @Override
    public h.d.a.a.r_2 a(Throwable throwable, int runCount, int maxRunCount) {

        // IOException and any other Exception end the same way as an exhausted run count, after
        // passing JobFailed to postEvent. Only throwables that are not Exceptions, such as the
        // plain Throwables the jobs throw or Errors, reach the backoff below.
        if(throwable instanceof IOException) {
            Log.w(TAG, "IOException caught - cancel request as it makes no sense to retry");
            postEvent(new JobFailed(throwable));
            return h.d.a.a.r_2.f;
        } else if (throwable instanceof Exception) {
            Log.w(TAG, "Exception caught - cancel request as it makes no sense to retry");
            postEvent(new JobFailed(throwable));
            return h.d.a.a.r_2.f;
        }

        String runCountText = "runCount: " + runCount;

        if(runCount >= maxRunCount) {
            return h.d.a.a.r_2.f;
        } else {
            //exponential backoff on retry. 1s, 2s, 4s, 8s.
            h.d.a.a.r_2 retryConstraint = new h.d.a.a.r_2(true);
            // runCount 0 and 1 both give 1000, 3 gives 4000, 5 gives 16000; the doubling has no
            // upper cap.
            retryConstraint.a((long)Math.pow(2, Math.max(0, runCount - 1)) * 1000);
            retryConstraint.a(retryConstraint.b);
            retryConstraint.d = true;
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
