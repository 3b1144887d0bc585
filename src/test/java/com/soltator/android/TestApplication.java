package com.soltator.android;

import com.android.vivino.MainApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The application the tests run (robolectric.properties): MainApplication on a fresh default event
 * bus, as in a new process. A bus kept from the test before can hold a main-thread delivery that
 * the reset main looper dropped; from then on it hands no event posted off the main thread to a
 * main-thread subscriber.
 */
public class TestApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
