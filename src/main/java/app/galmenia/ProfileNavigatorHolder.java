package app.galmenia;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens a user's profile screen (com.android.vivino.profile.UserProfileActivity, named here so
 * this holder does not need the profile screen's classes).
 */
public class ProfileNavigatorHolder {

    public static final String PROFILE_ACTIVITY = "com.android.vivino.profile.UserProfileActivity";

    /** Starts the profile of userId; seoName may be null. */
    public static void open(FragmentActivity activity, long userId, String seoName) {
        activity.startActivity(new Intent().setClassName(activity, PROFILE_ACTIVITY)
                .putExtra("arg_user_id", userId)
                .putExtra("arg_user_seo", seoName));
    }
}
