/*
 * Builds a band of the user's wishlisted wines that have an available price. load2 reads the
 * wishlisted entries from the local database and fetches price availability for their vintage ids.
 * In one transaction it stores the result for each locally known vintage and keeps those whose
 * price type is available. With at least two kept wines it sorts them with
 * VintageDiscountComparator, keeps at most fifty, starts the band, loads reviews and logs an
 * impression. Every other path ends in showError. The view holder attaches the section's single
 * adapter and shows the wishlist badge.
 */
package app.market.sections;

import retrofit2.Response;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.common.CollectionHelper;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.BandVintageAdapter;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.R;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

public class WishlistSection extends SimilarToLastScannedSection {

    /**
     * Replaced on each load by the wishlist query result; load2 later maps vintage ids back to
     * these entries for sorting.
     */
    public List<UserVintage> wishlistVintages = new ArrayList<>();

    public int titleRes = R.string.from_your_wish_list;
    public AnalyticsEvent impressionAction = AnalyticsEvent.MARKET_SHOW_BAND;
    public AnalyticsEvent actionEvent = AnalyticsEvent.MARKET_ACTION_BAND;
    public FeedSource analyticsSource = FeedSource.MARKET_FROM_YOUR_WISHLIST;

    public WishlistSection(h.x.a.a context, FragmentActivity activity, FragmentManager session) {
        super(context, activity, session);
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new BandVintageAdapter(activity, session, "From your wishlist", actionEvent, analyticsSource);
    }

    @Override
    public String getTitle() {
        return activity.getString(titleRes);
    }

    @Override
    public SimilarToLastScannedViewHolder createViewHolder(ViewGroup viewGroup) {
        SimilarToLastScannedViewHolder holder = super.createViewHolder(viewGroup);

        // Attach the adapter to the wine list.
        holder.wineList.setAdapter(adapter);

        // The title comes from titleRes. The wishlist badge goes in the thumbnail, and ratedImage
        // is hidden with INVISIBLE, which keeps its space in the layout.
        holder.title.setText(getTitle());
        holder.thumbnail.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_badge_wishlisted_36dp));
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.ratedImage.setVisibility(View.INVISIBLE);

        return holder;
    }

    @Override
    public void bindViewHolder(SimilarToLastScannedViewHolder holder, int position) {
        CollectionHelper.newStringBuilder("bindViewHolder: ").append(getCount()).toString();
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        synchronized (this) {
            canceled = false;
            this.callback = callback;

            List<Vintage> wishlistableVintages = new ArrayList<>();

            // Step 1. Let's fetch the wishlisted user vintages.
            QueryBuilder<UserVintage> userVintageQueryBuilder = DatabaseHelper.getUserVintageDao().queryBuilder();
            // Matches only rows of the current user whose Wishlisted_at is set; list() runs the
            // query on the calling thread.
            userVintageQueryBuilder
                    .where(UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()),
                            UserVintageDao.Properties.Wishlisted_at.isNotNull());

            wishlistVintages = userVintageQueryBuilder.list();

            // Step 1.1 We need at least 2 vintages to continue.
            if (wishlistVintages.size() >= 2) {

                List<Long> vintageIds = new ArrayList<>();
                if (wishlistVintages != null) {
                    for (UserVintage userVintage : wishlistVintages) {
                        Long vintageId = userVintage.getVintage_id();
                        if (vintageId != null) {
                            vintageIds.add(vintageId);
                        }
                    }
                }

                // Blocks until the price request returns; a null response or a null vintages map
                // falls through to showError.
                PriceAvailabilityResponse response = ActivityStore.fetchPriceAvailability(vintageIds);

                // Step 3.1 Now we have a response from the server. Let's parse it.
                if (response != null && response.vintages != null) {
                    Map<Long, PriceAvailabilityBackend> vintages = response.vintages;
                    // mark is reached only if the loop finishes, and end runs in finally, so the
                    // transaction is closed even when a load or store throws.
                    DatabaseHelper.beginTransaction();
                    try {

                        for (Long vintageId : vintages.keySet()) {
                            Vintage vintage = DatabaseHelper.getVintageDao().load(vintageId);
                            // Ids the server returns but the local vintage table lacks are skipped
                            // before anything is stored for them.
                            if (vintage == null) {
                                continue;
                            }

                            PriceAvailabilityBackend backend = vintages.get(vintageId);
                            // Stored before the availability check, so vintages that are then
                            // dropped still have their price data saved.
                            ActivityStore.storePriceAvailability(vintageId, backend, response.market);

                            // A vintage is kept only when a price exists and its type is in
                            // ActivityStore.availableTypes.
                            if (backend == null || backend.price == null || !ActivityStore.availableTypes.contains(backend.price.type)) {
                                continue;
                            }
                            wishlistableVintages.add(vintage);
                        }

                        DatabaseHelper.markTransactionSuccessful();
                    } finally {
                        DatabaseHelper.endTransaction();
                    }

                    if (wishlistableVintages.size() >= 2) {
                        // Map vintage ids to their wishlist entries for sorting
                        HashMap<Long, UserVintage> wishlistVintageMap = new HashMap<>();
                        // If two wishlist entries share a vintage id, the later one in the query
                        // result wins.
                        for (UserVintage userVintage : wishlistVintages) {
                            wishlistVintageMap.put(userVintage.getVintage_id(), userVintage);
                        }

                        // The comparator gets the wishlist entries and the price data, both keyed
                        // by vintage id.
                        Collections.sort(wishlistableVintages, new VintageDiscountComparator(wishlistVintageMap, vintages));

                        // Limit to 50 vintages.
                        if (wishlistableVintages.size() > 50) {
                            // Clearing the subList view trims the list in place: 63 sorted
                            // vintages lose positions 50 to 62, keeping the first 50.
                            wishlistableVintages.subList(50, wishlistableVintages.size()).clear();
                        }

                        startBand(wishlistableVintages, activity, session, actionEvent, analyticsSource);
                        adapter.title = "From your wishlist";
                        adapter.loaded = true;

                        // Reviews load synchronously for the kept vintages before the impression
                        // is logged and success shown.
                        loadReviewsSync(wishlistableVintages);

                        Serializable[] properties = {"Band type", "From your wishlist",
                                "Position of the band", position(),
                                "Layout", titleFor(adapter),
                                "Number of wines", wishlistableVintages.size()};
                        CoreApplication.analytics.track(impressionAction, properties);
                        showSuccess();

                        // Returning here keeps the success path from reaching the showError call
                        // below.
                        return;
                    }
                }
            }

            showError();
        }
    }

    @Override
    public String getLabel() {
        return "From your wishlist";
    }


}
