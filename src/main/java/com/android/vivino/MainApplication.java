package com.android.vivino;

import android.util.Log;

import com.birbit.android.jobqueue.DefaultQueueFactory;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobQueue;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.inMemoryQueue.SimpleInMemoryPriorityQueue;
import com.soltator.android.CoreApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: sets up, in onCreate, the shared state that the screens and jobs read.
 */
public class MainApplication extends CoreApplication {

    /** The background job queue; jobs are added with addJobInBackground (addJob off the main thread). */
    public static JobManager jobManager;
    /** The same queue as jobManager, under the name the adventure code uses. */
    public static JobManager taskQueue;
    public static EventBus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built directly rather than through GoogleSignInHelper.setupJobScheduler, whose GCM
        // scheduler needs Play services. No job is persisted, so the queue for persistent jobs is
        // kept in memory too (the library's SQLite queue needs an unserved support-library class).
        jobManager = new JobManager(new Configuration.Builder(this)
                .minConsumerCount(1).maxConsumerCount(3).loadFactor(3).consumerKeepAlive(120)
                .queueFactory(new DefaultQueueFactory() {
                    @Override
                    public JobQueue createPersistentQueue(Configuration configuration, long sessionId) {
                        return new SimpleInMemoryPriorityQueue(configuration, sessionId);
                    }
                }).build());
        taskQueue = jobManager;
        eventBus = EventBus.getDefault();
    }

    /** Logs the event; no analytics service is attached. */
    @Override
    public void trackEvent(String category, String label) {
        Log.i(TAG, category + ": " + label);
    }
}
