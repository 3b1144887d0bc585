package app.market.sections;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.android.vivino.activities.EngagementExplorerActivity;

import app.analytics.MarketEvent;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.VintageBandAdapter;

import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.jobs.VintageSearch;
import app.location.FeedSource;

import androidx.fragment.app.FragmentManager;

import h.x.a.a;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Band of wines similar to one the current user scanned and rated well.
 */
public class SimilarWinesBand extends SimilarToLastScannedSection {

    /** The user's newest well-rated scanned wine the band's list is similar to. */
    public UserVintage userVintage;

    public SimilarWinesBand(a host, FragmentActivity act, FragmentManager band) {
        super(host, act, band);
    }

    @Override
    public synchronized void load2(final BandCallback cb) throws IOException {
        // Set variables
        canceled = false;
        callback = cb;

        // Build query
        QueryBuilder<UserVintage> qb = DatabaseHelper.getUserVintageDao().queryBuilder();
        // The joins keep only user vintages that have a local label scan and a review with rating
        // above 4, so a 4.0 qualifies as not above and 4.5 does.
        qb.join(UserVintageDao.Properties.Local_label_id, LabelScan.class).where(LabelScanDao.Properties.Id.isNotNull());
        // Current user only, created within the last 90 days (3 × 30, which TimeUnit converts to
        // 7,776,000,000 ms).
        qb.where(
                UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()),
                UserVintageDao.Properties.Created_at.gt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3 * 30L))
        );
        qb.join(UserVintageDao.Properties.Review_id, Review.class, ReviewDao.Properties.Local_id).where(ReviewDao.Properties.Rating.gt(4));
        // Newest first by id with limit 1, so unique() yields that single row or null.
        qb.orderDesc(UserVintageDao.Properties.Id);
        qb.limit(1);

        //Get wine
        this.userVintage = qb.unique();

        // With no such wine or no vintage id, the band reports an error and shows nothing.
        if (this.userVintage == null || this.userVintage.getVintage_id() == null) {
            this.showError();
            return;
        }

        VintageSearch vs = new VintageSearch(this.userVintage.getVintage_id(), 50, true);
        try {
            // An IOException from the search is swallowed, and the method goes on to read whatever
            // results the search holds.
            vs.execute();
        } catch (IOException ex) {
            // ignored
        }

        List<Vintage> vintages = vs.getResults();

        // An empty result reports an error before any adapter is built.
        if (vintages.isEmpty()) {
            this.showError();
            return;
        }

        this.startBand(vintages,
                activity,
                session,
                MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND,
                FeedSource.MARKET_SIMILAR_WINES_FOR_LAST_RATED_WINE
        );

        // Analytics properties as alternating key and value entries; the position and layout are
        // computed when the band is shown.
        Serializable[] props = new Serializable[]{
                // Analytics
                "Band type", ANALYTICS_LABEL,

                // Calculated
                "Position of the band", this.position(),
                "Layout", this.titleFor(this.adapter)
        };
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, props);

        // Success is reported before the engagement check, so opening the explorer does not affect
        // the band's own outcome.
        this.showSuccess();

        // The similar-wines card (16) shows these wines once, behind the flag engagement_cards.
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.engagement_cards) == 1
                && !CoreApplication.getPreferences().getBoolean("EngagementCard-16" + CoreApplication.getCurrentUserId(), false)) {
            // The preference key includes the user id, so the once-only check is per user; the
            // explorer receives the rated vintage id and the ids of all similar vintages.
            ArrayList<Long> similar = new ArrayList<>();
            for (Vintage v : vintages) similar.add(v.getId());
            activity.startActivity(new Intent(activity, EngagementExplorerActivity.class)
                    .putExtra(EngagementExplorerActivity.vintageExtraKey, this.userVintage.getVintage_id())
                    .putExtra(EngagementExplorerActivity.similarWinesExtraKey, similar));
        }
    }

    @Override
    public String getLabel() {
        return ANALYTICS_LABEL;
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new VintageBandAdapter(
                this.activity,
                ANALYTICS_LABEL,
                MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND,
                FeedSource.MARKET_SIMILAR_WINES_FOR_LAST_RATED_WINE,
                this.session
        );
    }

    @Override
    public String getTitle() {
        // Returns an empty string when the user vintage, its vintage or its wine is missing.
        if (!(this.userVintage == null || this.userVintage.getLocal_vintage() == null || this.userVintage.getLocal_vintage().getLocal_wine() == null)) {
            String wineName = "";
            String wineryName = "";

            final Wine bWine = this.userVintage.getLocal_vintage().getLocal_wine();

            wineName = bWine.getName();

            if (bWine.getLocal_winery() != null) {
                wineryName = bWine.getLocal_winery().getName();
            }

            // Winery name W and wine name N give "W N" inside the because_you_liked string; with
            // no winery it becomes " N", with a leading space.
            return String.format(this.activity.getString(R.string.because_you_liked), wineryName + " " + wineName);
        } else {
            return "";
        }
    }

    /**
     * Used as the analytics band type, as the label and as the adapter's label argument.
     */
    private static final String ANALYTICS_LABEL = "Similar wines for last rated wine";
}
