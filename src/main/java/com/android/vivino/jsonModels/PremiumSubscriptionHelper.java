package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.vivinomodels.PremiumSubscription;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.soltator.android.CoreApplication;

import app.db.DatabaseHelper;

/** Keeps the signed-in user's premium subscription in the local database. */
public class PremiumSubscriptionHelper {

    /** Stores the subscription and links it to the signed-in user, when that user is stored. */
    public static void savePremiumSubscription(PremiumSubscription subscription) {
        DatabaseHelper.getPremiumSubscriptionDao().insertOrReplace(subscription);
        User user = DatabaseHelper.getUserDao().load(CoreApplication.getCurrentUserId());
        if (user != null) {
            user.setPremiumSubscription(subscription);
            DatabaseHelper.getUserDao().update(user);
        }
    }
}
