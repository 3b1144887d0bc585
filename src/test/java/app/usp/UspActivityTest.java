/*
 * A single Robolectric test follows the first start of the launcher. MainActivity finishes at once
 * and starts UspActivity. The test builds UspActivity from that intent and taps through the pages
 * until the last button finishes it and starts MainActivity again. A second launcher start then
 * goes straight to SignInActivity, which shows that the onboarding is recorded as seen.
 */
package app.usp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltator.android.R;
import app.auth.SignInActivity;
import com.soltator.android.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher's first start shows the onboarding pages once; the last button goes on, through the launcher, to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UspActivityTest {

    /**
     * Assigned inside the test, and close() uses it without a null check.
     */
    private ActivityController<UspActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void firstStartShowsThePagesOnceAndTheLastButtonGoesOn() {
        // On a first start the launcher finishes during setup() and leaves the onboarding intent
        // queued.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(launcher.get().isFinishing());
        Intent onboarding = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(UspActivity.class.getName(), onboarding.getComponent().getClassName());
        // The launcher is destroyed here, because close() handles only the onboarding controller.
        launcher.destroy();

        controller = Robolectric.buildActivity(UspActivity.class, onboarding).setup();
        UspActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.usp_pager);
        // pager.findViewById returns the first matching view, which is the message on the first
        // page.
        assertEquals(activity.getString(R.string.usp_scan), ((TextView) pager.findViewById(R.id.message)).getText().toString());

        // On a page that is not the last, the button moves the pager to the next page and the
        // activity keeps running.
        pager.findViewById(R.id.button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // Fragment index 1 is the second page, and on that page the button's text is the start
        // label.
        UspItemFragment last = (UspItemFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(activity.getString(R.string.usp_start), ((TextView) last.getView().findViewById(R.id.button)).getText().toString());

        // The last page's button finishes the onboarding and starts the launcher again.
        last.getView().findViewById(R.id.button).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The next start goes past the pages, on to sign-in.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(SignInActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        again.destroy();
    }
}
