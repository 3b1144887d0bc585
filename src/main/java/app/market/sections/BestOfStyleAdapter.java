/*
 * Builds a market band that shows wines of one wine style, chosen by trying candidate styles in
 * random order until an explore request returns wines for one. loadWineStyles drives the load: it
 * works out a price range from the user's settings or recent wines, runs the explore job for each
 * shuffled style, and looks up a related style the user rates highly for the sub-heading. It then
 * starts the band and records the show event. The view holder reads the style name, liked style
 * name, adapter and placeholder image that the load and the constructor left in fields. Subclasses
 * supply the heading, style id, band type and market section, and may supply a header image or
 * turn on the sub-heading.
 */
package app.market.sections;

import android.database.Cursor;
import com.squareup.picasso.Picasso;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.soltator.databasemanager.vivinomodels.WineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleRelatedDao;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.Range;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import androidx.fragment.app.FragmentManager;

import app.analytics.MarketEvent;
import app.common.CollectionHelper;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.jobs.ExploreWinesJob;
import app.location.FeedSource;
import app.vintage.band.adapter.VintageOpenAdapter;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public abstract class BestOfStyleAdapter extends AbstractBand {
    /**
     * Pool of landscape drawables shared by all instances; each pick removes one, so bands created
     * in turn get different placeholders until the pool is refilled.
     */
    public static ArrayList<Integer> landscapeIds;
    /**
     * Chosen once in the constructor and shown when getImageUrl gives no URL.
     */
    public final int placeholderImage;
    public int selectedIndex;
    /**
     * Wines from the last successful explore in loadWineStyles.
     */
    public List<Vintage> vintages;
    /**
     * Name of the style being tried or shown, or null when that style is not stored locally;
     * passed to getHeading.
     */
    public String styleName;
    /**
     * Name of the related style the user rates best, for the sub-heading; left unchanged when the
     * query finds none.
     */
    public String likedStyleName;
    /**
     * Passed to the wine adapter and to startBand.
     */
    public final MarketEvent.AnalyticsEvent bandType;

    public BestOfStyleAdapter(h.x.a.a bandContext, FragmentActivity activity, FragmentManager host, MarketEvent.AnalyticsEvent bandType) {
        super(bandContext);
        this.selectedIndex = 0;
        this.activity = activity;
        this.session = host;
        this.bandType = bandType;
        // Takes a placeholder from the shared pool, so each new band advances it.
        this.placeholderImage = pickRandomLandscape();
    }

    /**
     * Range of half the median price below and above the median of the given wines' prices.
     */
    public static PriceRange getMedianPriceRange(List<UserVintage> vintages) {
        // Returns null for a null or empty list, and also when no wine has a positive median
        // price.
        if (vintages != null && !vintages.isEmpty()) {
            List<Float> prices = new ArrayList<Float>();
            for (UserVintage userVintage : vintages) {
                Vintage vintage = userVintage.getLocal_vintage();
                // Only vintages with a stored median price above zero count; the others are
                // skipped.
                if (vintage != null && vintage.getPriceAvailability() != null && vintage.getPriceAvailability().getMedian() != null && vintage.getPriceAvailability().getMedian().getAmount() > 0.0f) {
                    prices.add(vintage.getPriceAvailability().getMedian().getAmount());
                }
            }
            if (!prices.isEmpty()) {
                // After sorting, the middle value or values sit at size / 2 and size / 2 - 1.
                Collections.sort(prices);
                float median;
                int med = prices.size() / 2;
                // Even count takes the mean of the two middle prices: 10, 20, 30, 40 gives indexes
                // 2 and 1, so (30 + 20) / 2 = 25; odd count 10, 20, 30 gives index 1, so 20.
                if (prices.size() % 2 == 0) {
                    median = (prices.get(med) + prices.get(med - 1)) / 2.0f;
                } else {
                    median = prices.get(med);
                }
                PriceRange priceRange = new PriceRange();
                priceRange.defaults = new Range();
                // The bounds are cut to int, so a median of 25 gives 12 (from 12.5) to 37 (from
                // 37.5).
                priceRange.defaults.minimum = (int) (median - median * 0.5f);
                priceRange.defaults.maximum = (int) (median + median * 0.5f);
                return priceRange;
            }
        }
        return null;
    }

    /**
     * Fills the pool only when it is empty, so calling it while picks are left keeps those picks.
     */
    public static void fillLandscapeImages() {
        if (landscapeIds == null) {
            landscapeIds = new ArrayList<Integer>();
        }
        if (landscapeIds.isEmpty()) {
            landscapeIds.add(R.drawable.landscape_1);
            landscapeIds.add(R.drawable.landscape_2);
            landscapeIds.add(R.drawable.landscape_3);
            landscapeIds.add(R.drawable.landscape_4);
            landscapeIds.add(R.drawable.landscape_5);
        }
    }

    /**
     * The user's own price range if enabled, else one from the prices of the wines of
     * the user's latest reviews, else one from the latest matched label scans.
     */
    public static PriceRange getPriceRange() {
        // The user's saved range is used only when the remote flag is 1 and the current user has a
        // saved lower bound.
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_price_range_ss) == 1) {
            if (MainApplication.getCurrentUser() != null && MainApplication.getCurrentUser().getUserStatistics() != null && MainApplication.getCurrentUser().getUserStatistics().getUserPriceRange() != null && MainApplication.getCurrentUser().getUserStatistics().getUserPriceRange().getFrom_amount() != null) {
                PriceRange priceRange = new PriceRange();
                int i;
                priceRange.defaults = new Range();
                // If reading a bound throws, the minimum falls back to 0 and the maximum to 20.
                try {
                    i = MainApplication.getCurrentUser().getUserStatistics().getUserPriceRange().getFrom_amount();
                } catch (Exception e) {
                    i = 0;
                }
                priceRange.defaults.minimum = i;
                try {
                    i = MainApplication.getCurrentUser().getUserStatistics().getUserPriceRange().getTo_amount();
                } catch (Exception e2) {
                    i = 20;
                }
                priceRange.defaults.maximum = i;
                return priceRange;
            }
        }
        List<Review> reviewList;
        List<Long> ids = new ArrayList<Long>();
        // Second source: local ids of the current user's five newest reviews.
        QueryBuilder<Review> reviewsQuery = DatabaseHelper.getReviewDao().queryBuilder();
        reviewsQuery.where(CollectionHelper.currentUserCondition(ReviewDao.Properties.UserId), new WhereCondition[0]);
        reviewsQuery.orderDesc(ReviewDao.Properties.Created_at);
        reviewsQuery.limit(5);
        reviewList = reviewsQuery.list();

        if (reviewList != null && !reviewList.isEmpty()) {
            for (Review review : reviewList) {
                ids.add(review.getLocal_id());
            }
        }

        QueryBuilder<UserVintage> builder = DatabaseHelper.getUserVintageDao().queryBuilder();
        // Only the user's wines whose review is one of those reviews feed the median.
        builder.where(CollectionHelper.currentUserCondition(UserVintageDao.Properties.User_id), UserVintageDao.Properties.Review_id.in(ids));
        PriceRange priceRange = getMedianPriceRange(builder.list());
        if (priceRange != null) {
            return priceRange;
        }
        // Last source: the user's five wines with the highest id whose label scan matched; this
        // may still give null, and then loadWineStyles applies no price range.
        QueryBuilder<UserVintage> builder2 = DatabaseHelper.getUserVintageDao().queryBuilder();
        builder2.where(CollectionHelper.currentUserCondition(UserVintageDao.Properties.User_id), new WhereCondition[0]);
        builder2.join(UserVintageDao.Properties.Local_label_id, LabelScan.class).where(LabelScanDao.Properties.Match_status.eq(MatchStatus.Matched), new WhereCondition[0]);
        builder2.orderDesc(UserVintageDao.Properties.Id);
        builder2.limit(5);
        return getMedianPriceRange(builder2.list());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The view is set up here from the current fields, so later changes to styleName or
        // likedStyleName do not reach it.
        final RecyclerView.ViewHolder viewHolder = new BestOfStyleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_best_of_style, viewGroup, false));

        // A subclass image URL is loaded with Picasso; without one the placeholder from the
        // constructor is shown.
        if (getImageUrl() != null) {
            Picasso.get().load(getImageUrl()).into(((BestOfStyleViewHolder) viewHolder).image, null);
        } else {
            ((BestOfStyleViewHolder) viewHolder).image.setImageResource(placeholderImage);
        }

        ((BestOfStyleViewHolder) viewHolder).wines.setAdapter(adapter);
        ((BestOfStyleViewHolder) viewHolder).wines.setNestedScrollingEnabled(false);
        ((BestOfStyleViewHolder) viewHolder).wines.setHasFixedSize(true);
        ((BestOfStyleViewHolder) viewHolder).heading.setText(getHeading(styleName));

        if (shouldShowSubHeading()) {
            ((BestOfStyleViewHolder) viewHolder).subHeading.setVisibility(View.VISIBLE);
            // Without a liked style name the sub-heading is made visible but its text is not set
            // here.
            if (!TextUtils.isEmpty(likedStyleName))
                ((BestOfStyleViewHolder) viewHolder).subHeading.setText(activity.getString(R.string.because_you_like_wine, likedStyleName));

        } else {
            ((BestOfStyleViewHolder) viewHolder).subHeading.setVisibility(View.GONE);
        }

        ((BestOfStyleViewHolder) viewHolder).wines.addOnScrollListener(new LoadMoreScrollListenerAlt(this, ((BestOfStyleViewHolder) viewHolder)));
        addScrollListener(((BestOfStyleViewHolder) viewHolder).wines);

        // When no adapter is set yet, no prices are requested.
        if (adapter != null) {
            loadPrices(0, 3);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bandViewHolder, int i) {
        BestOfStyleViewHolder holder = (BestOfStyleViewHolder) bandViewHolder;
    }

    /**
     * Builds the heading text from the shown style name, which may be null.
     */
    public abstract String getHeading(String styleName);

    /**
     * Set on the adapter after a successful load.
     */
    public abstract Long getStyleId();

    /**
     * Used as the adapter label and as the band type in the show event.
     */
    public abstract String getBandType();

    /**
     * Market section passed to the adapter and to startBand.
     */
    public abstract FeedSource getMarketSection();

    /**
     * Subclasses return a header image URL; null falls back to the placeholder.
     */
    public String getImageUrl() {
        return null;
    }

    /**
     * Subclasses return true to show the sub-heading.
     */
    public boolean shouldShowSubHeading() {
        return false;
    }

    @Override
    public BandAdapterBase createAdapter() {
        // Builds a VintageOpenAdapter for this band's activity, fragment manager, market section
        // and band type.
        return new VintageOpenAdapter(activity, session, getMarketSection(), bandType);
    }

    /**
     * Tries the given styles in random order and shows the first one for which wines are found.
     */
    public void loadWineStyles(List<Long> wineStyles) {
        // A null or empty list goes straight to showError.
        if (wineStyles != null && !wineStyles.isEmpty()) {
            // Shuffles the caller's list in place, so the caller sees the new order.
            Collections.shuffle(wineStyles);
            // Worked out once and applied to every style tried.
            PriceRange priceRange = getPriceRange();

            boolean loaded = false;

            for (long styleId : wineStyles) {
                final QueryBuilder<WineStyle> styleQueryBuilder = DatabaseHelper.getWineStyleDao().queryBuilder();
                styleQueryBuilder.where(WineStyleDao.Properties.Id.eq(styleId), new WhereCondition[0]);

                WineStyle winestyle = null;
                Long likedStyleId = null;
                Long filterStyleId = null;

                // A stored style gives the name and becomes the adapter's filter style; otherwise
                // the name is cleared and the filter stays null unless the explore stores the
                // style.
                if ((winestyle = styleQueryBuilder.unique()) != null) {
                    filterStyleId = styleId;
                    styleName = winestyle.getName();
                } else {
                    styleName = null;
                }

                final ExploreWinesJob exploreWinesJob = new ExploreWinesJob(null, styleId, null, null);
                exploreWinesJob.setPaging(0, 50, 5, true);

                if (priceRange != null) {
                    exploreWinesJob.applyPriceRange(priceRange);
                }

                try {
                    // Runs the explore synchronously on the calling thread; an IOException moves
                    // on to the next style.
                    exploreWinesJob.onRun();

                    // No wines means this style is skipped and the next one tried.
                    if (exploreWinesJob.getVintages() == null){
                        continue;
                    }

                    vintages = exploreWinesJob.getVintages();
                    // The explore stored the style with its wines (the backend sends each wine's
                    // style), when it was not stored before.
                    if (winestyle == null && (winestyle = styleQueryBuilder.unique()) != null) {
                        filterStyleId = styleId;
                        styleName = winestyle.getName();
                    }

                    // The user's best rated style among the styles related to this one
                    final Cursor result = DatabaseHelper.query("SELECT USER_WINE_STYLE.* FROM USER_WINE_STYLE WHERE " +
                            UserWineStyleDao.Properties.User_id.columnName + " = " + CoreApplication.getCurrentUserId() + " AND " +
                            UserWineStyleDao.Properties.Ratings_count.columnName + " > 3 AND " +
                            UserWineStyleDao.Properties.Style_id.columnName + " IN (SELECT WINE_STYLE_RELATED." + WineStyleRelatedDao.Properties.Related_id.columnName + " FROM WINE_STYLE_RELATED WHERE " +
                            WineStyleRelatedDao.Properties.Style_id.columnName + " = " + styleId + ") ORDER BY " +
                            UserWineStyleDao.Properties.Ratings_average.columnName + " DESC LIMIT 1");

                    // Only style stats with more than three ratings count and the highest average
                    // wins; a related style missing from the style table makes load return null,
                    // and that failure is only logged while the band still shows.
                    try {
                        if (result.moveToFirst()) {
                            Long relatedStyleId = result.getLong(result.getColumnIndexOrThrow(UserWineStyleDao.Properties.Style_id.columnName));
                            likedStyleName = DatabaseHelper.getWineStyleDao().load(relatedStyleId).getName();
                            likedStyleId = relatedStyleId;
                        }
                    } catch (Exception e) {
                        Log.e("h.v.b.f.y.o", "Exception: "+e);
                    } finally {
                        // The cursor is closed even when reading it fails; errors from close are
                        // ignored.
                        try {
                            result.close();
                        } catch (Exception e) {
                        }
                    }

                    // Starts the band with the found wines; the adapter fields below are set only
                    // after this.
                    startBand(vintages, activity, session, bandType, getMarketSection());
                    adapter.label = getBandType();
                    adapter.styleId = getStyleId();
                    adapter.hasHeader = true;
                    adapter.hasFooter = true;
                    // Null when the style was not found locally, before or after the explore.
                    adapter.filterStyleId = filterStyleId;

                    // likedStyleId is null when no related liked style was found.
                    trackShow(likedStyleId);

                    showSuccess();
                    loaded = true;
                    // The first style with wines wins; the rest are not tried.
                    break;

                } catch (IOException e) {
                    continue;
                }
            }

            // Every style failed or had no wines.
            if (!loaded) {
                showError();
            }

        } else {
            showError();
        }
    }

    /**
     * Takes a random landscape image out of the pool, refilling the pool when it runs empty.
     */
    public int pickRandomLandscape() {
        // Refills the pool if an earlier pick emptied it.
        fillLandscapeImages();

        Random rand = new Random();
        int random = rand.nextInt(landscapeIds.size());
        int id = landscapeIds.get(random);
        // The picked id leaves the pool, so the next band gets another image.
        landscapeIds.remove(random);

        // When this pick empties the pool, it is refilled at once minus the id just used, so two
        // bands in a row do not share an image; the cast selects remove(Object), not remove(int).
        // Example: a pool of just 3 gives 3, then the pool becomes 1, 2, 4, 5.
        if (landscapeIds.isEmpty()) {
            fillLandscapeImages();
            landscapeIds.remove((Integer) id);
        }

        return id;
    }

    public void trackShow(Long styleId) {
        // Records the band show with its type, the related liked style id, its position and its
        // layout title.
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", getBandType(), "Style_id", styleId, "Position of the band", position(), "Layout", titleFor(adapter));
    }

    public static String getSectionKey() {
        return "o";
    }

    /**
     * Holds the four views of the market_best_of_style layout, looked up once.
     */
    public static class BestOfStyleViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView wines;
        public TextView heading;
        public TextView subHeading;
        public ImageView image;

        public BestOfStyleViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            heading = (TextView) view.findViewById(R.id.heading);
            subHeading = (TextView) view.findViewById(R.id.sub_heading);
            wines = (RecyclerView) view.findViewById(R.id.wines);
        }
    }
}
