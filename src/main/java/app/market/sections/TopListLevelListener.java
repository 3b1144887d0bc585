/*
 * Reacts to a price-level button in a computational top list band. It maps the checked button to a
 * level index, falls back to index 1 when that slot is empty, saves the index, fills the header
 * and starts an asynchronous request for that list. TopListResponseCallback stores the returned
 * vintages in one transaction, starts the band adapter with them, attaches it to the holder's list
 * and requests prices; PriceAvailabilityCallback then refreshes the adapter on the UI thread. The
 * level buttons stay disabled while a level loads and are re-enabled on an empty fallback, a
 * failed request, an error response or once the price refresh runs.
 */
package app.market.sections;

import android.view.View;
import android.widget.RadioGroup;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.VintageHelper;
import app.api.ApiProvider;
import app.core.adapters.BandAdapterBase;
import app.analytics.MarketEvent;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

public class TopListLevelListener implements RadioGroup.OnCheckedChangeListener {

    public final ComputationalTopListAdapter.TopListViewHolder holder;
    public final ComputationalTopListAdapter topListAdapter;


    public TopListLevelListener(ComputationalTopListAdapter topListAdapter, ComputationalTopListAdapter.TopListViewHolder holder) {
        this.topListAdapter = topListAdapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ComputationalTopListAdapter.getAnalyticsPrefix();

        // Disabling the buttons blocks a second selection while this one loads.
        topListAdapter.setChildrenEnabled(group, false);

        int selectedLevel;

        // Any other id, including the -1 a cleared group reports, maps to index 3.
        if (checkedId == R.id.level1) {
            selectedLevel = 0;
        } else if (checkedId == R.id.level2) {
            selectedLevel = 1;
        } else if (checkedId == R.id.level3) {
            selectedLevel = 2;
        } else {
            selectedLevel = 3;
        }

        // Requires levels to be non-null; the buttons are visible only when it is. Example:
        // choosing the third button with levels[2] null switches to index 1 if that slot holds a
        // list; with both empty the buttons are re-enabled and nothing loads.
        if (topListAdapter.levels[selectedLevel] == null) {
            if (topListAdapter.levels[1] != null) {
                selectedLevel = 1;
            } else {
                topListAdapter.setChildrenEnabled(group, true);
                return;
            }
        }
        // The index saved is the one actually used, so after a fallback onCreateViewHolder
        // reselects the fallback next time.
        if (checkedId != -1) {
            MainApplication.getPreferences().edit().putInt(topListAdapter.getPreferenceKey(), selectedLevel).apply();
        }

        TopListBackend topListBackend = topListAdapter.levels[selectedLevel];
        if (topListBackend == null) {
            return;
        }

        topListAdapter.onBackendSelected(topListBackend, holder);

        // The header is filled before the request returns, so it changes as soon as a level is
        // picked.
        holder.title.setText(topListAdapter.getCountryTitle());
        holder.subtitle.setText(topListAdapter.getUpdatedText());
        holder.description.setText(topListBackend.getName());
        // Tapping the title or description opens the full top list screen for this list's id.
        View.OnClickListener open = v -> v.getContext().startActivity(app.toplist.TopListActivity.intent(v.getContext(), topListBackend.getId()));
        holder.title.setOnClickListener(open);
        holder.description.setOnClickListener(open);

        Call<TopListBackend> topListBackendCall = ApiProvider.getInstance().getApi().getTopList(topListBackend.getId().toString());

        // Retrofit on Android delivers the enqueued callback on the main thread, so
        // TopListResponseCallback can touch views directly.
        topListBackendCall.enqueue(new TopListResponseCallback(this, selectedLevel, group));

    }

    /**
     * Keeps the chosen index and group until the response arrives, for the price refresh and for
     * re-enabling the buttons.
     */
    private static class TopListResponseCallback implements Callback<TopListBackend> {
        private final TopListLevelListener listener;
        private final int level;
        private final RadioGroup group;

        public TopListResponseCallback(TopListLevelListener listener,
                                       int selectedLevel,
                                       RadioGroup group) {
            this.listener = listener;
            this.level = selectedLevel;
            this.group = group;
        }

        @Override
        public void onResponse(Call<TopListBackend> call, Response<TopListBackend> response) {
            if (response.isSuccessful()) {
                TopListBackend topListBackend = response.body();
                app.common.ErrorParser.saveTopList(topListBackend);

                final List<Long> tempVintageIds = new ArrayList<>(50);
                List<Vintage> tempVintages = new ArrayList<>(50);

                DatabaseHelper.beginTransaction();
                try {

                    // Each vintage is persisted and then reloaded from the local table, so the
                    // adapter gets stored rows in the list's order; the ids are kept for the price
                    // lookup.
                    for (final TopListItem topListItem : topListBackend.items) {
                        VintageHelper.persistVintage(topListItem.getVintage());
                        tempVintages.add(DatabaseHelper.getVintageDao().load((long) topListItem.getVintage().getId()));
                        tempVintageIds.add((long) topListItem.getVintage().getId());

                    }
                    DatabaseHelper.markTransactionSuccessful();
                } finally {
                    DatabaseHelper.endTransaction();
                }

                listener.topListAdapter.perfectMode = true;
                // The lines below read topListAdapter.adapter after startBand, relying on it being
                // set by then.
                listener.topListAdapter.startBand(
                        tempVintages,
                        listener.topListAdapter.activity,
                        listener.topListAdapter.session,
                        MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND,
                        listener.topListAdapter.getTopListType());

                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND
                        , "Band type", listener.topListAdapter.getBandType()
                        , "Position of the band", listener.topListAdapter.position()
                        , "Layout", listener.topListAdapter.titleFor(listener.topListAdapter.adapter)
                );
                listener.topListAdapter.adapter.bandType = listener.topListAdapter.getBandType();
                listener.topListAdapter.adapter.compact = listener.topListAdapter.isCompact();
                listener.topListAdapter.adapter.notifyDataSetChanged();

                final PriceAvailabilityCallback priceCallback = new PriceAvailabilityCallback(this);

                // Prices load asynchronously; PriceAvailabilityCallback refreshes the list and
                // re-enables the buttons when they arrive.
                ActivityStore.loadPriceAvailability(tempVintageIds, priceCallback);

                BandAdapterBase adapter = listener.topListAdapter.adapter;
                AbstractBand.loadReviews(adapter, adapter.getItems());

                listener.holder.wines.setAdapter(listener.topListAdapter.adapter);
                // Nested scrolling is turned off so the inner list does not take scroll gestures
                // from the outer band list.
                listener.holder.wines.setNestedScrollingEnabled(false);
                listener.holder.wines.setHasFixedSize(true);

            } else {
                // An error response re-enables the buttons so another level can be picked; the
                // saved preference keeps the new index.
                ComputationalTopListAdapter.setGroupEnabled(listener.topListAdapter, group, true);
            }
        }

        @Override
        public void onFailure(Call<TopListBackend> call, Throwable t) {
            // A network failure re-enables the buttons in the same way.
            ComputationalTopListAdapter.setGroupEnabled(listener.topListAdapter, group, true);
        }

        /**
         * Refresh the adapter when prices are available.
         */
        private static class PriceAvailabilityCallback implements ActivityStore.Callback {
            private final TopListResponseCallback responseCallback;

            private PriceAvailabilityCallback(final TopListResponseCallback responseCallback) {
                this.responseCallback = responseCallback;
            }

            @Override
            public void onPriceAvailability(PriceAvailabilityResponse priceAvailabilityResponse) {
                // The price callback is posted to the UI thread because the refresh changes the
                // adapter and its views.
                responseCallback.listener.topListAdapter.activity.runOnUiThread(new TopListRefreshRunnable(this));
            }

            private static class TopListRefreshRunnable implements Runnable {
                private final PriceAvailabilityCallback priceCallback;

                private TopListRefreshRunnable(final PriceAvailabilityCallback priceCallback) {
                    this.priceCallback = priceCallback;
                }

                @Override
                public void run() {
                    // Marks the level as loaded, reapplies the compact flag and reloads the items;
                    // exceptions here are swallowed so the buttons are still re-enabled below.
                    try {
                        priceCallback.responseCallback.listener.topListAdapter.loadedPositions.
                                put(priceCallback.responseCallback.level, true);

                        priceCallback.responseCallback.listener.topListAdapter.adapter.compact =
                                priceCallback.responseCallback.listener.topListAdapter.isCompact();

                        priceCallback.responseCallback.listener.topListAdapter.adapter.refreshItems();
                        priceCallback.responseCallback.listener.topListAdapter.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // failures while refreshing are ignored
                    }

                    // Sits outside the try, so the buttons come back even when the refresh throws.
                    ComputationalTopListAdapter.setGroupEnabled(priceCallback.responseCallback.listener.topListAdapter, priceCallback.responseCallback.group, true);
                }
            }
        }
    }
}
