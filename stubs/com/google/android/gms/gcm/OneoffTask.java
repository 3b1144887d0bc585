package com.google.android.gms.gcm;

import android.os.Bundle;

/** Stand-in for Play services' one-off GCM task, run once inside its window. */
public class OneoffTask extends Task {

    public long windowStart;
    public long windowEnd;

    public static class Builder {

        private final OneoffTask task = new OneoffTask();

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            task.windowStart = windowStartSeconds;
            task.windowEnd = windowEndSeconds;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            task.extras = extras;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            task.persisted = persisted;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            task.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            task.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            task.tag = tag;
            return this;
        }

        /**
         * Unlike Play services, build checks no service, tag or window, and returns the same task
         * later setters still change.
         */
        public OneoffTask build() {
            return task;
        }
    }
}
