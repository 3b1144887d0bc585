package app.market.sections;

import android.view.View;

import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;
import app.common.CollectionHelper;

import java.io.Serializable;

/**
 * Closes the premium banner. The saved preference makes PremiumBannerBand.load show the error
 * state on every later load.
 */
public class BannerDismissListener implements View.OnClickListener {

    public final PremiumBannerBand band;
    public final PremiumBannerBand.PremiumBannerViewHolder viewHolder;

    public BannerDismissListener(PremiumBannerBand band, PremiumBannerBand.PremiumBannerViewHolder viewHolder) {
        this.band = band;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // Send analytics event
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, new Serializable[]{"Band type", PremiumBannerBand.getTrackingName(band), "Action", "Dismiss"});

        // Remember that the banner is closed
        CollectionHelper.setPreference("market_vc_banner_dismissed", true);

        // Remove band
        band.visible = false;
        // visible is cleared before the removal is announced. The banner is the band's only
        // row, row 0.
        band.notifyRemoved(0);
    }
}
