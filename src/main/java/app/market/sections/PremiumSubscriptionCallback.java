package app.market.sections;

import com.android.vivino.databasemanager.vivinomodels.PremiumSubscription;
import com.android.vivino.jsonModels.PremiumSubscriptionHelper;
import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;
import app.premium.PremiumUtils;

import java.io.Serializable;

import t.b;
import t.d0;
import t.d_2;

/**
 * Decides whether PremiumBannerBand is shown. Premium users, unsuccessful responses and network
 * failures all hide it.
 */
public class PremiumSubscriptionCallback implements d_2<PremiumSubscription> {

    public final PremiumBannerBand band;

    public PremiumSubscriptionCallback(PremiumBannerBand band) {
        this.band = band;
    }

    @Override
    public void onResponse(b<PremiumSubscription> call, d0<PremiumSubscription> response) {
        // Any non-success response shows the error state. The body is only read on success.
        if (response.a()) {
            PremiumSubscription premiumSubscription = response.b;

            // Remember the active subscription
            PremiumSubscriptionHelper.savePremiumSubscription(premiumSubscription);

            // Base further band type decisions on the the active subscription
            String subscriptionName = premiumSubscription.getName();

            if (PremiumUtils.isPremium(subscriptionName)) {
                band.showError();
            } else {
                // The user can be presented a premium page CTA
                band.trialEnabled = premiumSubscription.getCan_trial();

                // trialPeriod is only written when a trial is allowed, so otherwise it keeps
                // whatever value it had before.
                if (band.trialEnabled) {
                    band.trialPeriod = premiumSubscription.getTrial_period();
                }

                // Sent after trialEnabled is set, so the tracking name already reflects whether
                // this is a trial.
                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{"Band type", PremiumBannerBand.getTrackingName(band)});

                band.showSuccess();
            }
        } else {
            band.showError();
        }
    }

    @Override
    public void onFailure(b<PremiumSubscription> call, Throwable t) {
        band.showError();
    }
}
