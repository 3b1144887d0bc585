package app.user;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.soltator.android.CoreApplication;

import app.db.DatabaseHelper;
import app.premium.PremiumUtils;

/** The signed-in user's membership, as last stored from the backend. */
public class UserState {

    /** True when the stored user's subscription is a Premium plan (a trial counts). */
    public static boolean isPremium() {
        User user = DatabaseHelper.getUserDao().load(CoreApplication.getCurrentUserId());
        return user != null && user.getPremiumSubscription() != null
                && PremiumUtils.isPremium(user.getPremiumSubscription().getName());
    }
}
