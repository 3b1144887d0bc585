/*
 * Red-wine band: forwards all its arguments to WineTypeBand and adds only the best_reds_for_you
 * string resource, so loading and display come entirely from WineTypeBand.
 */
package app.market.section.panels;

import androidx.fragment.app.FragmentActivity;

import com.soltator.android.R;

import app.analytics.MarketEvent;
import app.location.FeedSource;

public class BestRedsSection extends WineTypeBand {

    public BestRedsSection(h.x.a.a bandContext, FragmentActivity activity, androidx.fragment.app.FragmentManager session, long wineTypeId, MarketEvent.AnalyticsEvent analyticsSource, FeedSource recommendations) {
        super(bandContext, activity, session, wineTypeId, R.string.best_reds_for_you, analyticsSource, recommendations);
    }

}
