package com.google.android.gms.gcm;

import android.os.Bundle;

/** Stand-in for Play services' GCM task: what to wake, when and with which extras. */
public abstract class Task {

    public String tag;
    public Class<? extends GcmTaskService> service;
    public Bundle extras;
    public int requiredNetwork;
    public boolean persisted;
}
