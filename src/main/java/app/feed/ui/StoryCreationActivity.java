/*
 * Shows the story picture tabs on a pager with a TabLayout bound to it for titles; this activity
 * is the MediaStoreFragment's ImageSelectionListener, and onImageSelected returns the chosen path
 * to the caller and closes the screen.
 */
package app.feed.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

/**
 * Story picture screen: the camera and the device's images as two tabs. The picture taken or
 * picked ends the screen with RESULT_OK and its path in EXTRA_IMAGE_PATH.
 */
public class StoryCreationActivity extends BaseActivity implements MediaStoreFragment.ImageSelectionListener {

    public static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // With this behavior only the shown tab's fragment is resumed, and the other stays started
        // until it is swiped to.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 is the camera and 1 the gallery; getPageTitle below keeps the same
                // order.
                return position == 0 ? new StoryCaptureFragment() : new MediaStoreFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.story_camera : R.string.story_gallery);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public void onImageSelected(String filePath) {
        // Finishing right after setting the result delivers the path to the screen that started
        // this one.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, filePath));
        finish();
    }
}
