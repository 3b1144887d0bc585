/*
 * Retrofit callback that completes PremiumBannerBand.load2. A successful response saves the
 * subscription, then either fails the band when the subscription is premium, or fills the trial
 * fields, logs the band as shown and calls showSuccess. An unsuccessful response or a network
 * failure fails the band.
 */
package app.market.sections;

import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.soltator.databasemanager.vivinomodels.PremiumSubscription;
import com.android.vivino.jsonModels.PremiumSubscriptionHelper;
import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;
import app.premium.PremiumUtils;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumSubscriptionCallback implements Callback<PremiumSubscription> {

    public final PremiumBannerBand band;

    public PremiumSubscriptionCallback(PremiumBannerBand band) {
        this.band = band;
    }

    @Override
    public void onResponse(Call<PremiumSubscription> call, Response<PremiumSubscription> response) {
        if (response.isSuccessful()) {
            PremiumSubscription premiumSubscription = response.body();

            // Remember the active subscription
            PremiumSubscriptionHelper.savePremiumSubscription(premiumSubscription);

            // Base further band type decisions on the the active subscription
            SubscriptionName subscriptionName = premiumSubscription.getName();

            // The server's subscription decides here, after load2 checked only the stored one.
            if (PremiumUtils.isPremium(subscriptionName)) {
                band.showError();
            } else {
                // The user can be presented a premium page CTA
                band.trialEnabled = premiumSubscription.getCan_trial();

                if (band.trialEnabled) {
                    // Without a trial, trialPeriod keeps whatever value it had.
                    band.trialPeriod = premiumSubscription.getTrial_period();
                }

                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{"Band type", PremiumBannerBand.getTrackingName(band)});

                band.showSuccess();
            }
        } else {
            band.showError();
        }
    }

    @Override
    public void onFailure(Call<PremiumSubscription> call, Throwable t) {
        band.showError();
    }
}
