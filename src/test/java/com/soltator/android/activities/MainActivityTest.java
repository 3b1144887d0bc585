package com.soltator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.vivino.MainApplication;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsThroughTheApplicationAndShowsItsTabs() {
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launcher.get();
        assertTrue(CoreApplication.instance instanceof MainApplication);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertNotNull(tabs);
        assertEquals(activity.getString(R.string.tab_market), tabs.getTabAt(MainActivity.TAB_MARKET).getText().toString());
        assertTabShown(tabs, activity.getString(R.string.tab_carts));
        assertTabShown(tabs, activity.getString(R.string.tab_profile));
        assertTabShown(tabs, activity.getString(R.string.tab_feed));
        // Stopped, so its feed tab leaves the shared event bus.
        launcher.pause().stop().destroy();
    }

    private static void assertTabShown(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) return;
        }
        throw new AssertionError("no tab " + title);
    }
}
