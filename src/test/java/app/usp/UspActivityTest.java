package app.usp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltator.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** X4: the onboarding pages; each page's button goes on to the next, the last one closes the pager. */
@RunWith(RobolectricTestRunner.class)
public class UspActivityTest {

    private ActivityController<UspActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void buttonsPageThroughAndTheLastOneCloses() {
        controller = Robolectric.buildActivity(UspActivity.class).setup();
        UspActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.usp_pager);
        assertEquals(activity.getString(R.string.usp_scan), ((TextView) pager.findViewById(R.id.message)).getText().toString());

        pager.findViewById(R.id.button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        UspItemFragment last = (UspItemFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(activity.getString(R.string.usp_start), ((TextView) last.getView().findViewById(R.id.button)).getText().toString());

        last.getView().findViewById(R.id.button).performClick();
        assertTrue(activity.isFinishing());
    }
}
