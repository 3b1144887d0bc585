/*
 * Handles the asynchronous reply to an explore request for a guide band. When the reply holds
 * matches, a background thread writes each matched vintage to the local database and reads it
 * back. The UI thread then shows the wine list, builds a subtitle from the owner's taste, color
 * and price selections, fills the owner's adapter and advances the guide. A failed request or an
 * unusable reply instead shows the band's try-something-else state. The callback reads and writes
 * only the owner and holder it was built with, so the owner's activity and selections must be set
 * before a reply arrives.
 */
package app.market.sections;

import android.view.View;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.MatchBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.R;

import app.analytics.MarketEvent;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.core.adapters.BandAdapterBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class ExploreCallback implements Callback<ExploreResult> {

    /**
     * Supplies the activity, current selections, currency and adapter that the response handling
     * reads.
     */
    public final GuideBand owner;
    /**
     * Holds the flipper, container, subtitle and list views that a successful response updates.
     */
    public final GuideBand.GuideHolder holder;


    public ExploreCallback(GuideBand owner, GuideBand.GuideHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }


    @Override
    public void onResponse(Call<ExploreResult> call, Response<ExploreResult> response) {
        // All four checks must pass; a successful reply whose match list is null or empty goes to
        // the same fallback as a network failure.
        if (response.isSuccessful() && response.body() != null && response.body().matches != null && !response.body().matches.isEmpty()) {
            final ExploreResult result = response.body();
            // Persist the matched vintages off the main thread, then fill the band on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Vintage> vintages = new ArrayList<>();

                    // Each match is written to the database first and then loaded back by id, so
                    // the band gets the stored Vintage entities in match order rather than the
                    // backend objects.
                    for (MatchBackend matchBackend : result.matches) {
                        VintageHelper.persistVintage(matchBackend.vintage);
                        VintageDao vintageDao = DatabaseHelper.getVintageDao();

                        vintages.add(vintageDao.load(matchBackend.vintage.getId()));
                    }

                    List<Long> vintageIds = new ArrayList<>();
                    for (Vintage v : vintages) {
                        vintageIds.add(v.getId());
                    }

                    // The whole explore result is stored before the UI work is posted.
                    ActivityStore.storeExploreResult(result, true);
                    owner.activity.runOnUiThread(() -> {
                        try {
                            // Swaps the flipper out for the wine container, which fades from alpha
                            // 0 to 1 over 400 ms.
                            holder.viewFlipper.setVisibility(View.GONE);
                            holder.winesContainer.setAlpha(0);
                            holder.winesContainer.setVisibility(View.VISIBLE);
                            holder.winesContainer.animate().alpha(1).setDuration(400).start();

                            String pricePulp = "";

                            // A lower bound of 0 is worded as below the upper bound, and any other
                            // range names both ends; for example (0, 20) gives the below text with
                            // 20 formatted, and (20, 40) gives the between text with 20 and 40.
                            if (owner.selections.selectedPriceRange.first == 0) {
                                pricePulp = owner.activity.getString(R.string.your_selection_below_price_range,
                                        TextUtils.avgPriceFormatter(owner.selections.selectedPriceRange.second, owner.currency, MainApplication.locale));
                            } else {
                                pricePulp = owner.activity.getString(R.string.between_p1_and_p2,
                                        TextUtils.avgPriceFormatter(owner.selections.selectedPriceRange.first, owner.currency, MainApplication.locale),
                                        TextUtils.avgPriceFormatter(owner.selections.selectedPriceRange.second, owner.currency, MainApplication.locale));
                            }

                            // Needs at least two selected taste characteristics; the second is
                            // lower-cased with the device locale so it reads mid-sentence.
                            holder.subtitle.setText(owner.activity.getString(R.string.tc1_and_tc2_color_price_range,
                                    owner.activity.getString(owner.selections.selectedTasteCharacteristics.get(0).resourceId),
                                    owner.activity.getString(owner.selections.selectedTasteCharacteristics.get(1).resourceId).toLowerCase(Locale.getDefault()),
                                    owner.activity.getString(owner.selections.selectedColor.resourceIdPlural),
                                    pricePulp));

                            // The adapter is read only after this call, which receives the
                            // vintages along with the band listener, the analytics event and the
                            // guide source.
                            owner.startBand(vintages, owner.activity, owner.mBandListener, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_GUIDE);

                            BandAdapterBase adapter = owner.adapter;
                            owner.getName();
                            adapter.sectionName = "Guide";
                            holder.winesList.setAdapter(owner.adapter);
                            owner.adapter.notifyDataSetChanged();
                            AbstractBand.loadReviews(owner.adapter, vintages);

                            // Moves the guide to step 5, passing the title derived from the filled
                            // adapter as the only string.
                            owner.showStep(5, new String[]{
                                    owner.titleFor(owner.adapter)
                            });
                        } catch (Exception ignored) {
                        }
                    });
                }
            }).start();

        } else {
            GuideBand.showTrySomethingElse(owner, holder);
        }
    }

    @Override
    public void onFailure(Call<ExploreResult> call, Throwable t) {
        // A transport failure ends in the same fallback as an unusable reply.
        GuideBand.showTrySomethingElse(owner, holder);
    }
}
