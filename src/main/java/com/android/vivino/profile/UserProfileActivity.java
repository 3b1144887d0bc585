/*
 * Inflates the profile layout and, on first creation only, adds a ProfileFragment built from the
 * two intent extras; setToolbarTitle is a public hook that just sets the activity title.
 */
package com.android.vivino.profile;

import android.os.Bundle;

import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import app.filter.ui.ProfileFragment;

/** Another user's profile: a ProfileFragment for the user of the extras, titled with the user's alias. */
public class UserProfileActivity extends BaseActivity {

    /**
     * Read with getLongExtra, so a missing id reaches the fragment as 0.
     */
    public static final String EXTRA_USER_ID = "arg_user_id";
    public static final String EXTRA_USER_SEO = "arg_user_seo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Skipped after recreation because the fragment manager restores the fragment itself, and
        // adding it again would stack two profiles in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.profile_container,
                    ProfileFragment.newInstance(getIntent().getLongExtra(EXTRA_USER_ID, 0L),
                            getIntent().getStringExtra(EXTRA_USER_SEO))).commit();
        }
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }
}
