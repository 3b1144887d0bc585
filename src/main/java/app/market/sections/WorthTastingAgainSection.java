/*
 * Builds a band of wines the user has rated that have an available price. load2 takes the rated
 * entries and records a rating per vintage id for up to 500 of them. It fetches price availability
 * for every rated entry that has a vintage id and a local vintage, stores the results in one
 * transaction, and keeps vintages whose price type is available. With at least two kept, it caps
 * them at fifty, starts the band, hands the adapter the rated entries and ratings, loads reviews
 * and logs an impression; otherwise it shows the error state. Rows reuse the section's single
 * adapter and show the buy-again badge.
 */
package app.market.sections;

import retrofit2.Response;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.core.main.VintageStore;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.BandVintageAdapter;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorthTastingAgainSection extends SimilarToLastScannedSection {

    /**
     * Insertion-ordered map from vintage id to the user's rating, cleared and refilled on each
     * load and then passed to the adapter.
     */
    public LinkedHashMap<Long, Float> ratingsByVintage = new LinkedHashMap<>();

    public int titleRes = R.string.worth_tasting_again;
    public AnalyticsEvent impressionAction = AnalyticsEvent.MARKET_SHOW_BAND;
    public AnalyticsEvent actionEvent = AnalyticsEvent.MARKET_ACTION_BAND;
    public FeedSource analyticsSource = FeedSource.MARKET_WORTH_TASTING_AGAIN;

    public WorthTastingAgainSection(h.x.a.a context, FragmentActivity activity, FragmentManager session) {
        super(context, activity, session);
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new BandVintageAdapter(activity, session, "Worth tasting again", actionEvent, analyticsSource);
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

        // The thumbnail is hidden with INVISIBLE, keeping its space, and the buy-again badge is
        // shown in ratedImage instead.
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.ratedImage.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_badge_buyagain_36dp));
        holder.ratedImage.setVisibility(View.VISIBLE);

        return holder;
    }

    @Override
    public void bindViewHolder(SimilarToLastScannedViewHolder holder, int position) {
        // Re-attaches the adapter on every bind, so a recycled row shows this section's list.
        holder.wineList.setAdapter(adapter);
    }

    @Override
    public void load2(BandCallback callback) throws IOException {

        synchronized (this) {
            canceled = false;
            this.callback = callback;
            List<UserVintage> ratingVintages;
            // Fetch the rated vintages
            ratingVintages = VintageStore.getRatedVintages();

            List<Vintage> ratedVintages = new ArrayList<>();
            ratingsByVintage.clear();

            if (!ratingVintages.isEmpty()) {
                // Only the first 500 rated entries get a rating. An entry with no local review is
                // stored as 0, and a repeated vintage id keeps its last rating.
                for (int i = 0; i < ratingVintages.size() && i < 500; i++) {
                    ratingsByVintage.put(ratingVintages.get(i).getVintage_id(), ratingVintages.get(i).getLocal_review() != null ? ratingVintages.get(i).getLocal_review().getRating() : 0);
                }

                // Check price availability for all the vintage ids
                List<Long> vintageIds = new ArrayList<>();
                for (com.android.soltator.databasemanager.vivinomodels.UserVintage userVintage : ratingVintages) {
                    // Unlike the rating map, this id list has no 500 cap, but entries without a
                    // local vintage are left out: 520 rated entries with local vintages send 520
                    // ids.
                    if (userVintage.getVintage_id() != null && userVintage.getLocal_vintage() != null) {
                        vintageIds.add(userVintage.getVintage_id());
                    }
                }

                PriceAvailabilityResponse response = ActivityStore.fetchPriceAvailability(vintageIds);

                // Step 3.1 Now we have a response from the server. Let's parse it.
                if (response != null && response.vintages != null) {
                    Map<Long, PriceAvailabilityBackend> vintages = response.vintages;
                    DatabaseHelper.beginTransaction();
                    try {
                        for (Long vintageId : vintages.keySet()) {
                            // A vintage missing from the local table gets no stored price and is
                            // not kept.
                            Vintage vintage = DatabaseHelper.getVintageDao().load(vintageId);
                            if (vintage == null) {
                                continue;
                            }

                            PriceAvailabilityBackend backend = vintages.get(vintageId);
                            // Stored before the availability check, so vintages that are then
                            // dropped still have their price data saved.
                            ActivityStore.storePriceAvailability(vintageId, backend, response.market);

                            if (backend == null || backend.price == null || !ActivityStore.availableTypes.contains(backend.price.type)) {
                                continue;
                            }
                            ratedVintages.add(vintage);
                        }

                        // Marked successful only when the loop completes; endTransaction in
                        // finally closes the transaction on every path.
                        DatabaseHelper.markTransactionSuccessful();
                    } finally {
                        DatabaseHelper.endTransaction();
                    }


                    // Limit to 50 vintages.
                    if (ratedVintages.size() >= 2) {
                        if (ratedVintages.size() > 50) {
                            // Trims in place through the subList view, keeping the first 50 in the
                            // order the response map yielded them.
                            ratedVintages.subList(50, ratedVintages.size()).clear();
                        }

                        startBand(ratedVintages, activity, session, actionEvent, analyticsSource);
                        adapter.title = "Worth tasting again";
                        // After startBand, the adapter gets the full list of rated entries and the
                        // ratings map, then is flagged as loaded.
                        adapter.setVintages(ratingVintages);
                        adapter.ratings = ratingsByVintage;
                        adapter.loaded = true;

                        loadReviewsSync(ratedVintages);

                        Serializable[] properties = {"Band type", "Worth tasting again",
                                "Position of the band", position(),
                                "Layout", titleFor(adapter),
                                "Number of wines", ratedVintages.size()};
                        CoreApplication.analytics.track(impressionAction, properties);

                        showSuccess();

                        // Returning skips the showError call that every unsuccessful path reaches.
                        return;
                    }
                }

            }

            showError();

        }
    }

    @Override
    public String getLabel() {
        return "Worth tasting again";
    }
}
