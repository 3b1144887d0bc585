package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Play services' GCM network manager, a device service: it keeps the tasks scheduled
 * by each application (none is run: the app's job manager runs its jobs itself while the app lives).
 */
public class GcmNetworkManager {

    private static final Map<Context, GcmNetworkManager> INSTANCES = new WeakHashMap<>();

    public final List<Task> scheduled = new ArrayList<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        return INSTANCES.computeIfAbsent(context.getApplicationContext(), c -> new GcmNetworkManager());
    }

    public synchronized void schedule(Task task) {
        scheduled.add(task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        scheduled.removeIf(t -> t.service == service);
    }
}
