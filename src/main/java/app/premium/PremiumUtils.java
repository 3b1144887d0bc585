package app.premium;

import com.android.soltator.databasemanager.othermodels.SubscriptionName;

/** Premium membership rules. */
public class PremiumUtils {

    /** True for a paid or trial Premium plan; a subscription without a plan name is not premium. */
    public static boolean isPremium(SubscriptionName name) {
        return name == SubscriptionName.Premium || name == SubscriptionName.Premium_Trial;
    }
}
