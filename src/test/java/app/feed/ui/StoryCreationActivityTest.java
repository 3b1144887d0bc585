/*
 * Checks the two pager tabs of StoryCreationActivity. On the camera tab, the prompt's button
 * requests the camera permission and cancel finishes the activity. The gallery tab hides its
 * prompt once external storage reading is granted, and a pick ends the screen with RESULT_OK and
 * the chosen path. The permission is granted before the activity is built, and the looper is idled
 * before the gallery fragment is looked up.
 */
package app.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.activityfeed.adapter.MediaAdapter;

/** The story picture screen: camera and gallery tabs, their permission prompts, and a pick. */
@RunWith(RobolectricTestRunner.class)
public class StoryCreationActivityTest {

    static <T extends Fragment> T tab(StoryCreationActivity activity, Class<T> type) {
        // Returns the first added fragment of the given type; get throws if that tab has not been
        // created yet, which is why callers idle the looper first.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void cameraTabAsksForThePermissionAndCancelEndsTheScreen() {
        StoryCreationActivity activity = Robolectric.buildActivity(StoryCreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StoryCaptureFragment camera = tab(activity, StoryCaptureFragment.class);

        // Without the camera permission the prompt container is visible.
        assertEquals(View.VISIBLE, camera.permissionsContainer.getVisibility());
        // The first tap asks for the permission; it opens no settings screen.
        camera.getView().findViewById(R.id.permissions_button).performClick();
        // The button's request is the last one Robolectric recorded, and its first entry is the
        // camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        camera.getView().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryTabLoadsOnceAllowedAndAPickEndsTheScreenWithThePath() {
        // Granting before the activity is built means the gallery tab finds the permission already
        // held when it starts.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StoryCreationActivity activity = Robolectric.buildActivity(StoryCreationActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaStoreFragment gallery = tab(activity, MediaStoreFragment.class);

        assertEquals(View.GONE, gallery.permissionsContainer.getVisibility());
        MediaAdapter adapter = (MediaAdapter) gallery.imagesView.getAdapter();
        // The list is set directly to one path, and a holder is created and bound by hand under a
        // FrameLayout parent instead of through layout.
        adapter.setMediaItems(Collections.singletonList("/sdcard/DCIM/bottle.jpg"));
        MediaAdapter.ImageHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        // Clicking the bound item sets the result to RESULT_OK with that path under
        // EXTRA_IMAGE_PATH.
        holder.itemView.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/sdcard/DCIM/bottle.jpg", shadow.getResultIntent().getStringExtra(StoryCreationActivity.EXTRA_IMAGE_PATH));
    }
}
