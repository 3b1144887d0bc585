package app.usp;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;
import com.soltator.android.activities.MainActivity;

/**
 * The onboarding pager, shown once (pref {@link #PREF_SEEN}): one UspItemFragment a page. A page's
 * button shows the next page; the last page's button goes on to the launcher (and so to sign-in).
 */
public class UspActivity extends BaseActivity implements UspItemFragment.OnNextListener {

    /** Image, message and button of each page. */
    static final int[][] PAGES = {
            {R.drawable.usp_scan, R.string.usp_scan, R.string.usp_next},
            {R.drawable.usp_buy, R.string.usp_buy, R.string.usp_start},
    };

    /** Set once the pages were shown. */
    public static final String PREF_SEEN = "usp_seen";

    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usp);
        CoreApplication.getPreferences().edit().putBoolean(PREF_SEEN, true).apply();
        pager = findViewById(R.id.usp_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public Fragment getItem(int position) {
                int[] page = PAGES[position];
                return UspItemFragment.newInstance(page[0], page[1], page[2]);
            }
        });
    }

    @Override
    public void next() {
        if (pager.getCurrentItem() < PAGES.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
