/*
 * Drives a debug build from the launcher into TweaksActivity and checks the result through
 * RemoteConfigManager. The profile page's menu starts the tweaks screen, and a row click there
 * opens a dialog whose text becomes an override. The clear button then removes the override. The
 * debug flag and the stored user id are set before the launcher is built.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.vivino.MainApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The flag tweaks of a debug build, from the own profile's menu. */
@RunWith(RobolectricTestRunner.class)
public class TweaksActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test in the class, ahead of building the launcher activity.
        BackendServer.start();
    }

    @Test
    public void theProfileMenuOfADebugBuildOpensTheTweaksWhereAnOverrideChangesAFlag() {
        MainApplication.debug = true;
        MainApplication.getPreferences().edit().putLong("userId", 9100L).commit();
        // setup runs create, start and resume; the pager page at index 2 is the own profile, whose
        // menu holds the tweaks item.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) launcher.get().findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // clickMenuItem returns true only when the item was found and handled. Robolectric records
        // the started intent instead of launching it, so TweaksActivity is built from that intent
        // by hand.
        assertTrue(shadowOf(launcher.get()).clickMenuItem(R.id.menu_tweaks));
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        ActivityController<TweaksActivity> tweaks = Robolectric.buildActivity(TweaksActivity.class, intent).setup();

        ListView list = tweaks.get().findViewById(R.id.tweaks_list);
        // Rows follow the RemoteFlag declaration order, so a flag's ordinal is its row index, and
        // each row reads "name = value".
        int row = RemoteFlag.market_bazooka.ordinal();
        assertEquals("market_bazooka = 1", list.getAdapter().getItem(row));
        shadowOf(list).performItemClick(row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the EditText as its first child; the positive button
        // stores its text as an override.
        EditText value = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        value.setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RemoteConfigManager.getInstance().getLong(RemoteFlag.market_bazooka));
        // An overridden row carries the suffix " (override)".
        assertEquals("market_bazooka = 0 (override)", list.getAdapter().getItem(row));

        // Clearing drops the override so the flag reads 1 again; both activities are torn down so
        // nothing stays alive for later tests.
        tweaks.get().findViewById(R.id.tweaks_clear).performClick();
        assertEquals(1, RemoteConfigManager.getInstance().getLong(RemoteFlag.market_bazooka));
        tweaks.pause().stop().destroy();
        launcher.pause().stop().destroy();
    }
}
