package com.android.vivino.jobqueue;

import com.android.vivino.MainApplication;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

/** The GCM service that wakes the app's job manager for its scheduled jobs. */
public class MainGcmJobService extends GcmJobSchedulerService {

    @Override
    protected JobManager getJobManager() {
        return MainApplication.jobManager;
    }
}
