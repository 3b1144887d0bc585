/*
 * Builds the "Best you like" band from the user's own style ratings. load2 reads up to five
 * well-rated wine styles for the user from the local database, picks one at random and runs an
 * ExploreWinesJob for that style, narrowed by the shared price range when one is set. A non-empty
 * result is stored, passed to startBand and used to configure the adapter, and the band is tracked
 * and reported as a success. Every other outcome ends in showError. The style id, section and band
 * type getters supply values to the superclass.
 */
package app.market.section.panels;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;
import app.db.DatabaseHelper;
import app.jobs.ExploreWinesJob;
import app.location.FeedSource;
import app.market.sections.BestOfStyleAdapter;
import app.market.sections.BestOfStyleBand;
import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BestYouLikeSection extends BestOfStyleBand {

    /**
     * User id given at construction; load2 passes it to job.setWineId and getStyleId returns it.
     */
    public final long userId;
    public FeedSource recommendations;
    public final MarketEvent.AnalyticsEvent analyticsSource;

    public BestYouLikeSection(h.x.a.a bandContext, FragmentActivity activity, androidx.fragment.app.FragmentManager session, long userId, MarketEvent.AnalyticsEvent analyticsSource, FeedSource recommendations) {
        super(bandContext, activity, session, analyticsSource);
        this.userId = userId;
        this.recommendations = recommendations;
        this.analyticsSource = analyticsSource;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        // Resets canceled and stores the callback before loading, as the other bands' load2
        // methods do.
        canceled = false;
        this.callback = callback;

        UserWineStyleDao userWineStyleDao = DatabaseHelper.getUserWineStyleDao();
        org.greenrobot.greendao.query.QueryBuilder<UserWineStyle> userWineStyleQueryBuilder = userWineStyleDao.queryBuilder();

        org.greenrobot.greendao.query.WhereCondition userCondition = app.common.CollectionHelper.userCondition(UserWineStyleDao.Properties.User_id);
        // A style qualifies only with a non-zero, non-null style id, more than 3 ratings and an
        // average above 3.8: 4 ratings at 3.9 pass, while 3 ratings or an average of exactly 3.8
        // do not.
        org.greenrobot.greendao.query.WhereCondition[] ratedConditions = {UserWineStyleDao.Properties.Style_id.notEq(0),
                UserWineStyleDao.Properties.Style_id.isNotNull(),
                UserWineStyleDao.Properties.Ratings_count.gt(3),
                UserWineStyleDao.Properties.Ratings_average.gt(3.8f)};

        userWineStyleQueryBuilder.where(userCondition, ratedConditions);
        // At most five candidate styles are read, and only one of them is used below.
        userWineStyleQueryBuilder.limit(5);
        List<UserWineStyle> ratedStyles = userWineStyleQueryBuilder.list();

        if (!ratedStyles.isEmpty()) {
            ExploreWinesJob job = new ExploreWinesJob(null, null, null, null);
            job.setWineId(userId);

            // only one randomly picked style is used
            Collections.shuffle(ratedStyles);
            Iterator iterator = ratedStyles.iterator();

            UserWineStyle userWineStyle;
            if (iterator.hasNext()) {
                userWineStyle = (UserWineStyle) iterator.next();
                new StringBuilder("style id: ").append(userWineStyle.getStyle_id()).toString();
                job.setSingleWineId(userWineStyle.getStyle_id());

                // A null price range leaves the job unfiltered by price.
                PriceRange priceRange = BestOfStyleAdapter.getPriceRange();

                if (priceRange != null) {
                    job.applyPriceRange(priceRange);
                }

                job.setPaging(0, 50, 5);

                try {
                    // Runs the job on the calling thread; an IOException from it is caught below
                    // and shown as an error.
                    job.onRun();

                    List<Vintage> vintages = job.getVintages();
                    removeHidden(vintages);
                    // Succeeds only when vintages remain after removeHidden; an empty or null list
                    // falls through to showError.
                    if (vintages != null && !vintages.isEmpty()) {
                        this.vintages = vintages;
                        this.styleName = userWineStyle.getWineStyle().getName();
                        startBand(this.vintages, this.activity, this.session, analyticsSource, recommendations);
                        this.adapter.label = "Best you like";
                        this.adapter.styleId = userWineStyle.getStyle_id();
                        this.adapter.hasHeader = true;
                        this.adapter.hasFooter = true;
                        this.adapter.filterStyleId = userWineStyle.getStyle_id();
                        this.adapter.filters = job.getFilters();
                        // Tracks the style's own id from getWineStyle, while getStyleId returns
                        // userId.
                        this.trackShow(userWineStyle.getWineStyle().getId());
                        this.showSuccess();
                        return;
                    }

                    this.showError();
                    return;
                } catch (IOException exception) {
                    this.showError();
                    return;
                }
            }
        } else {
            this.showError();
        }

    }

    @Override
    public Long getStyleId() {
        // Returns the userId given to the constructor.
        return userId;
    }

    @Override
    public FeedSource getMarketSection() {
        return recommendations;
    }

    @Override
    public void trackShow(Long styleId) {
        // Logs the band show with its type label, the given style id, the band position and the
        // layout title taken from the adapter.
        MarketEvent.AnalyticsEvent analyticsEvent = MarketEvent.AnalyticsEvent.MERCHANT_STOREFRONT_SHOW_BAND;
        CoreApplication.instance.onTaskEvent(analyticsEvent,
                "Band type", "Best you like",
                "Style_id", styleId,
                "Position of the band", position(),
                "Layout", titleFor(adapter));
    }

    @Override
    public String getBandType() {
        return "Best you like";
    }

}
