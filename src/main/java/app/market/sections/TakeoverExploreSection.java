/*
 * Defines a takeover band whose wines come from a blocking explore query. load2 runs the query,
 * writes each returned vintage to the local database and reads it back, and marks the ids seen. It
 * then hands the list to the inherited band machinery, loads reviews and reports success. A failed
 * reply, or one with no matched records, reports an error instead. The heading and image come
 * straight from the title and subtitle strings given to the constructor. Because the query blocks
 * on the network, load2 must run off the Android main thread.
 */
package app.market.sections;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.MatchBackend;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class TakeoverExploreSection extends BestOfStyleAdapter {

    public final String query;
    public final String subtitle;
    public final String title;


    public TakeoverExploreSection(h.x.a.a bandContext, FragmentActivity activity, MarketEvent.AnalyticsEvent bandEvent, String query, String subtitle, String title) {
        super(bandContext, activity, activity.getSupportFragmentManager(), bandEvent);

        this.query = query;
        this.subtitle = subtitle;
        this.title = title;
    }


    @Override
    public String getHeading(String vintageName) {
        return title;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    /**
     * The subtitle string is what this band returns as its image URL.
     */
    @Override
    public String getImageUrl() {
        return subtitle;
    }

    @Override
    public FeedSource getMarketSection() {
        return FeedSource.MARKET_TAKEOVER_EXPLORE;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        // The instance lock stops a second load2 from resetting canceled and callback, or from
        // running its own query, while one load is in progress.
        synchronized (this) {
            canceled = false;
            this.callback = callback;

            // execute() blocks until the reply arrives, and a transport failure reaches the caller
            // as the declared IOException.
            Response<ExploreResult> matches = ApiProvider.getInstance().getApi().explore(query, 20).execute();
            // A successful reply alone is not enough: records_matched must be positive, or the
            // band shows its error state.
            if (matches.isSuccessful() && matches.body().records_matched > 0) {
                List<Vintage> vintages = new ArrayList<>();

                for (MatchBackend matchBackend : matches.body().matches) {
                    VintageHelper.persistVintage(matchBackend.vintage);
                    vintages.add(DatabaseHelper.getVintageDao().load(matchBackend.vintage.getId()));
                }

                List<Long> vintageIds = new ArrayList<>();
                for (Vintage v : vintages) {
                    vintageIds.add(v.getId());
                }
                // The ids of the vintages read back from the database are marked seen before the
                // band starts.
                ActivityStore.markSeen(vintageIds);

                startBand(vintages, activity, session, null, FeedSource.MARKET_TAKEOVER_EXPLORE);

                adapter.sectionName = "Takeover Explore";
                // Reviews load synchronously, before hasData is set and success is shown.
                loadReviewsSync(vintages);
                adapter.hasData = true;
                showSuccess();
            } else {
                showError();
            }
        }
    }

    @Override
    public String getBandType() {
        return "Takeover Explore";
    }

    @Override
    public Long getStyleId() {
        return null;
    }
}
