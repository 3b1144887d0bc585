/*
 * Drives the launcher activity through its lifecycle under Robolectric: the tabs a signed-in user
 * sees, the net promoter dialog once a remote survey delay has passed, and a scan link that must
 * store one scan though the activity is rebuilt. Tests that need the network start BackendServer
 * first, and every test ends by destroying its controller.
 */
package com.soltator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vivino.MainApplication;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import app.config.RemoteConfigManager;
import app.db.DatabaseHelper;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsThroughTheApplicationAndShowsItsTabs() {
        // Signed in (as a user with no data), so the launcher shows its tabs.
        CoreApplication.getPreferences().edit().putLong("userId", 9100L).commit();
        // setup() takes the activity through create, start and resume, so the tabs are in place
        // when read.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launcher.get();
        assertTrue(CoreApplication.instance instanceof MainApplication);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertNotNull(tabs);
        // Only the market tab is checked at a fixed index; the other titles may sit anywhere.
        assertEquals(activity.getString(R.string.tab_market), tabs.getTabAt(MainActivity.TAB_MARKET).getText().toString());
        assertTabShown(tabs, activity.getString(R.string.tab_carts));
        assertTabShown(tabs, activity.getString(R.string.tab_profile));
        assertTabShown(tabs, activity.getString(R.string.tab_feed));
        // Stopped, so its feed tab leaves the shared event bus.
        launcher.pause().stop().destroy();
    }

    /** A signed-in user past the survey time (remote flag, in seconds) is asked once; the answer is logged. */
    @Test
    public void theNetPromoterQuestionIsAskedOnceTheSurveyTimeHasPassed() throws Exception {
        BackendServer.start();
        // The token time is stored as text, 120 s back; with survey_trigger_time at 60 s, 120 is
        // past 60, so the question is due.
        CoreApplication.getPreferences().edit().putLong("userId", 9100L)
                .putString("token_added_time", String.valueOf(System.currentTimeMillis() - 120_000)).commit();
        RemoteConfigManager.getInstance().saveOverrides(new HashMap<>(Map.of("survey_trigger_time", "60")));
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Up to 1500 rounds of 20 ms, about 30 s, idling the main looper each time so a dialog
        // posted from other threads gets shown.
        for (int i = 0; i < 1500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("How likely are you to recommend the app to a friend?",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Picking row 9 answers 9; the stored flag keeps the question from being asked again, and
        // the Analytics log carries the answer.
        shadowOf(dialog.getListView()).performItemClick(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CoreApplication.getPreferences().getBoolean("net_promoter_shown", false));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("Net promoter 1: 9")));
        launcher.pause().stop().destroy();
    }

    /** Turned after a scan link opened it, the launcher sends the label for matching once. */
    @Test
    public void aScanLinkSendsItsLabelOnceThoughTheLauncherIsRecreated() throws Exception {
        BackendServer.start();
        CoreApplication.getPreferences().edit().putLong("userId", 9100L).commit();
        // The label image is copied into the app's files so the link can point to it by a file
        // URI; Files.copy fails if turned.png is already there.
        File photo = new File(CoreApplication.instance.getFilesDir(), "turned.png");
        Files.copy(Paths.get("stubs/backend/labels/1000.png"), photo.toPath());
        Intent link = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("soltator").authority("scan")
                .appendQueryParameter("scan_label_url", Uri.fromFile(photo).toString()).appendQueryParameter("scan_mode", "SINGLE").build());
        // recreate() builds the activity anew with the same link, which is how a second label scan
        // could be stored.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, link).setup().recreate();
        // The wait ends early only if a second scan row turns up; after about 10 s with one row,
        // the count of 1 passes.
        for (int i = 0; i < 500 && DatabaseHelper.getLabelScanDao().count() < 2; i++) Thread.sleep(20);
        assertEquals(1, DatabaseHelper.getLabelScanDao().count());
        launcher.pause().stop().destroy();
        // Stopping the job consumers runs on its own thread, joined for at most 15 s, so a
        // consumer that never finishes cannot hang the test.
        Thread stop = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        stop.start();
        stop.join(15000);
    }

    private static void assertTabShown(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) return;
        }
        throw new AssertionError("no tab " + title);
    }
}
