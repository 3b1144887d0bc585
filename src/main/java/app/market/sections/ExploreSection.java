/*
 * Builds a band from wine styles recommended for the current user. load2 blocks on the
 * recommendation request, converts the returned style ids to longs, shuffles them and passes at
 * most five to the inherited loadWineStyles. A failed request or an empty list shows the error
 * state. The remaining overrides return the heading unchanged, report no single style id, turn the
 * sub heading on and set the band's source and type label.
 */
package app.market.sections;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiProvider;
import app.location.FeedSource;
import h.x.a.a;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.shoppingcart.BandCallback;

import com.soltator.android.CoreApplication;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class ExploreSection extends BestOfStyleAdapter {

    public ExploreSection(a processor, FragmentActivity activity, FragmentManager session, AnalyticsEvent
            actionEvent) {
        super(processor, activity, session, actionEvent);
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        Response response = ApiProvider.getInstance().getApi().getUsersWineStylesRecommendation(CoreApplication.getCurrentUserId()).execute();

        if (response.isSuccessful()) {
            // The response is a list of wine style ids.
            List<Integer> styleIds = (List<Integer>) response.body();
            if (!styleIds.isEmpty()) {
                List<Long> ids = new ArrayList<>();
                for (Integer styleId : styleIds) {
                    // Null ids are dropped, so a list holding only nulls reaches loadWineStyles as
                    // an empty list instead of taking the error path.
                    if (styleId != null) {
                        ids.add(styleId.longValue());
                    }
                }

                // Shuffling before the cut picks a different subset on each load: from eight ids,
                // five random ones are kept. subList returns a view over the shuffled list.
                Collections.shuffle(ids);

                // Limit to at most five styles.
                loadWineStyles(ids.size() > 5 ? ids.subList(0, 5) : ids);
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public FeedSource getMarketSection() {
        return FeedSource.MARKET_EXPLORE_SOMETHING_NEW;
    }

    @Override
    public String getHeading(String fallbackTitle) {
        return fallbackTitle;
    }

    @Override
    public String getBandType() {
        return "Explore something new";
    }

    @Override
    public Long getStyleId() {
        return null;
    }

    @Override
    public boolean shouldShowSubHeading() {
        return true;
    }
}
