/*
 * Handles the banner's "Tell me more" tap: it records a band action event under the banner's
 * tracking name, then opens the premium screen by class name with a go_premium flag, started from
 * the banner's fragment so the result returns there.
 */
package app.market.sections;

import android.content.Intent;
import android.view.View;

import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;

public class TellMeMoreClickListener implements View.OnClickListener {
    public final PremiumBannerBand host;

    public TellMeMoreClickListener(PremiumBannerBand host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND,
                "Band type", PremiumBannerBand.getTrackingName(host),
                "Action", "Tell me more");
        final Intent intent = new Intent();
        intent.setClassName(CoreApplication.instance.getPackageName(), "com.soltator.android.marketsection.activities.SoltatorPremiumActivity");
        intent.putExtra("go_premium", true);
        host.fragment.startActivityForResult(intent, 862);
    }
}
