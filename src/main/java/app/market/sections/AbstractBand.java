/*
 * Base for market bands that list vintages and fill in deal prices and friends' reviews as the
 * user scrolls. A subclass's load2 fetches vintages and passes them to startBand. startBand picks
 * the perfect-bottle adapter or the subclass's createAdapter result and fills it. showSuccess or
 * showError then report through the stored BandCallback unless cancel was called first.
 * addScrollListener calls loadPrices for the visible range each time scrolling stops; that
 * requests deals for rows with an xdo market price and reviews for the rest, and both land in
 * static caches on BandAdapterBase that all bands share. hide and show2 set the visibility that
 * decides how many rows the band reports.
 */
package app.market.sections;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Call;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.PerfectBottlesAdapter;

import app.common.CollectionHelper;

import app.core.adapters.BandAdapterBase;
import app.api.ApiProvider;
import app.location.FeedSource;
import app.location.VintageHelper;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentManager;

import h.x.a.a;
import h.x.a.b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds visibility, cancel state and price/review loading on top of its parent; nothing here
 * implements load2, so every concrete subclass must.
 */
public abstract class AbstractBand<T extends RecyclerView.ViewHolder>
        extends b<T>
        implements BandController {

    /**
     * Adapter built by startBand; loadPrices falls back to it when source is null.
     */
    public BandAdapterBase adapter;
    /**
     * When set, takes precedence over adapter in loadPrices, both as the vintage list read and as
     * the adapter notified.
     */
    public VintageSource source;
    /**
     * Set by hide and show2; while false, b() reports zero rows.
     */
    public boolean visible;
    public FragmentActivity activity;
    /**
     * Set by cancel; once true, showError and showSuccess only log a warning. A subclass's load2
     * may clear it again, as SimilarWinesBand does.
     */
    public boolean canceled;
    /**
     * Must be assigned, normally in load2, before showError or showSuccess runs, since both call
     * it without a null check when not canceled.
     */
    public BandCallback callback;
    public final a host;
    /**
     * Fragment manager handed to the adapters this band creates.
     */
    public FragmentManager session;
    /**
     * Passed through to PerfectBottlesAdapter by startBand.
     */
    public boolean perfectMode;
    /**
     * Filled from the cart by hideCartVintages and read by removeHidden.
     */
    public Set<Long> hiddenVintageIds = new HashSet<>();

    /**
     * Keeps the constructor argument so findPosition and position can call it with this band.
     */
    public AbstractBand(a c) {
        super(c);
        this.host = c;
    }

    @Override
    public void hide() {
        this.visible = false;
    }

    /**
     * Left by a load off the main thread that changes the band's rows; show2, which runs on the
     * main thread just before the list's notify, puts them in place.
     */
    public Runnable loadedRows;

    @Override
    public void show2() {
        // Applies the pending row change once, then clears it so a later show2 with no new load
        // does not reapply it; visible is set only after the rows are in place.
        if (loadedRows != null) {
            loadedRows.run();
            loadedRows = null;
        }
        this.visible = true;
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    /**
     * Row count: visibleCount() while visible, otherwise 0. The base visibleCount gives 1 or 0,
     * and a subclass can override it to report more rows.
     */
    @Override
    public int b() {
        return this.visible ? this.visibleCount() : 0;
    }

    public int findPosition(int index) {
        return host.a(this, index);
    }

    public int visibleCount() {
        return this.visible ? 1 : 0;
    }

    /**
     * Same as findPosition(0).
     */
    public int position() {
        return this.host.a(this, 0);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    /**
     * The callback is skipped once cancel has run, so a load that finishes after cancellation
     * reports nothing.
     */
    public void showError() {
        if (!this.canceled) {
            this.callback.onError();
        } else {
            Log.w("h0", "Can't call onError as binder has been canceled");
        }
    }

    public void showSuccess() {
        if (!this.canceled) {
            this.callback.onSuccess();
        } else {
            Log.w("h0", "Can't call onSuccess as binder has been canceled");
        }
    }

    /**
     * Checks if there are bottle uris in the first vintages.
     * Threshold for deciding if perfect bottles should be shown is defined by remote configuration.
     *
     * @param vintages To check
     */
    public static boolean shouldShowPerfectBottles(List<Vintage> vintages) {
        // Both flags are read on every call: the first caps how many leading vintages are
        // inspected, the second is a whole-number percentage.
        final long maxCheckCount = RemoteConfigManager.getInstance().getLong(RemoteFlag.perfect_bottle_max_wines_to_check);
        final long minPercentage = RemoteConfigManager.getInstance().getLong(RemoteFlag.perfect_bottle_percentage);
        boolean ret = false;

        // A null or empty list, or a cap of zero or less, gives false.
        if (vintages != null && !vintages.isEmpty() && maxCheckCount > 0) {
            long numToCheck = Math.min(vintages.size(), maxCheckCount);
            int numOfPerfectBottles = 0;

            // i stays below vintages.size(), so the cast to int cannot overflow.
            for (long i = 0; i < numToCheck; i++) {
                if (VintageHelper.getBottleUri(vintages.get((int) i)) != null) {
                    numOfPerfectBottles++;
                }
            }

            // Example: cap 10, four vintages of which three have a bottle uri, so numToCheck is 4
            // and perc is 0.75; a flag of 70 gives minPerc 0.70 and the result is true, while 80
            // gives false.
            final float perc = (float) numOfPerfectBottles / (float) numToCheck;
            final float minPerc = (float) minPercentage / 100f;

            ret = perc >= minPerc;
        }

        return ret;
    }

    /**
     * Pairs a vintage list with the adapter to notify about it; loadPrices and the review loaders
     * go through it.
     */
    public interface VintageSource {
        RecyclerView.Adapter getAdapter();
        List<Vintage> getVintages();
    }

    /**
     * These lifecycle hooks do nothing in this class.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onClear() {
    }

    /**
     * Adds the vintage id of each cart item to hiddenVintageIds; a null cart or item list leaves
     * the set unchanged.
     */
    public void hideCartVintages(CartBackend cart) {
        if (cart != null) {
            ArrayList<CartItemBackend> items = cart.items;
            if (items != null) {
                for (CartItemBackend item : items) {
                    hiddenVintageIds.add(item.vintage.getId());
                }
            }
        }
    }

    /**
     * start and end are inclusive list indexes, such as the first and last visible positions
     * passed in by addScrollListener; indexes past the end of the list are skipped.
     */
    public void loadPrices(int start, int end) {
        // Vintages come from source, else from adapter, else an empty list, in which case nothing
        // is requested.
        List<Vintage> vintages = source == null ? (adapter == null ? Collections.emptyList() : adapter.getVintages()) : source.getVintages();
        List<Vintage> onDemand = new ArrayList<>(end - start + 1);
        SparseArrayCompat<Long> ids = new SparseArrayCompat<>(end - start + 1);

        for (int i = start; i <= end; i++) {
            if (vintages.size() > i) {
                final Vintage v = vintages.get(i);
                final PriceAvailability p = v.getPriceAvailability();

                // Vintages without an xdo market price go to onDemand for reviews, and the others
                // record their market_price_id under their row index. Example: range 0 to 2 with
                // only row 1 xdo gives ids {1: its price id} and onDemand rows 0 and 2.
                if (p == null || p.getMarketPrice() == null ||
                        !PriceAvailabilityType.xdo.equals(p.getMarketPrice().getType())) {
                    onDemand.add(v);
                } else {
                    ids.put(i, p.getMarket_price_id());
                }
            }
        }

        RecyclerView.Adapter targetAdapter = source == null ? adapter : source.getAdapter();

        // Country comes from preferences, empty if unset, and the stored state is converted to a
        // code through Address.getStateCode using the activity.
        final String country = MainApplication.getPreferences().getString("pref_key_country", "");
        String state = CollectionHelper.getString("pref_key_state", null);
        state = Address.getStateCode(state, this.activity);

        List<Integer> positions = new ArrayList<>();
        List<Long> idValues = new ArrayList<>();
        // Every xdo row index is kept for refreshing, but only price ids missing from the shared
        // dealCache are requested, so ids cached by any band are not fetched again.
        for (int i = 0; i < ids.size(); i++) {
            positions.add(ids.keyAt(i));
            //cache between different bands
            if (!BandAdapterBase.dealCache.containsKey(ids.valueAt(i))) {
                idValues.add(ids.valueAt(i));
            }
        }

        boolean empty = ids.size() == 0;
        // The request is sent whenever at least one row has an xdo price and there is an adapter
        // to notify, even if every id was cached and idValues is empty; DealsCallback then still
        // refreshes those rows.
        if (!empty && targetAdapter != null) {
            final Call<List<DealResponse>> r = ApiProvider.getInstance().getApi().getDeals(country, country, state, 0, idValues);
            r.enqueue(new DealsCallback(this, positions, targetAdapter));
        }

        // Reviews are requested only for the onDemand vintages; the adapter overload checks the
        // remote flag and a null adapter first, the VintageSource overload does neither.
        if (source != null) {
            loadReviews(source, onDemand);
        } else {
            loadReviews(adapter, onDemand);
        }
    }

    /**
     * Removes hidden vintages from the given list in place and returns that same list, so the list
     * must be modifiable.
     */
    public List<Vintage> removeHidden(List<Vintage> vintages) {
        if (vintages != null && !vintages.isEmpty() && !hiddenVintageIds.isEmpty()) {
            for (int i = 0, size = vintages.size(); i < size; i++) {
                if (hiddenVintageIds.contains(vintages.get(i).getId())) {
                    vintages.remove(i);
                    // Stepping size and i back keeps i on the element that shifted into the freed
                    // slot. Example: for [A, B, C] with B hidden, i=1 removes B, C moves to index
                    // 1, and the next pass checks index 1 again.
                    size--;
                    i--;
                }
            }
        }
        return vintages;
    }

    /** The price-loading listener that addScrollListener added last; a new bind replaces it. */
    public RecyclerView.OnScrollListener priceScrollListener;

    public void addScrollListener(final RecyclerView recycler) {
        // Removing the previous listener first keeps repeated binds from stacking listeners that
        // would each call loadPrices.
        recycler.removeOnScrollListener(priceScrollListener);
        priceScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so prices load once when scrolling stops
                // rather than on every scroll step.
                if (recyclerView.getAdapter() != null && newState == 0) {
                    try {
                        // Only a LinearLayoutManager is asked for the visible range; with any
                        // other layout manager nothing is loaded.
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int first = llm.findFirstVisibleItemPosition();
                            int last = llm.findLastVisibleItemPosition();
                            loadPrices(first, last);
                        }
                    } catch (Exception ex) {
                        CoreApplication.instance.onError(ex);
                    }
                }
            }
        };
        recycler.addOnScrollListener(priceScrollListener);
    }

    /**
     * Runs only when the market_show_friends_reviews flag equals 1 and both arguments are
     * non-null; it turns on showFriendsReviews, then wraps the adapter so the VintageSource
     * overload both reads from and notifies it.
     */
    public static void loadReviews(final BandAdapterBase adapter, List<Vintage> vintages) {
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_show_friends_reviews) == 1 &&
                adapter != null && vintages != null) {
            adapter.showFriendsReviews = true;

            loadReviews(new VintageSource() {
                @Override
                public RecyclerView.Adapter getAdapter() {
                    return adapter;
                }

                @Override
                public List<Vintage> getVintages() {
                    return adapter.getVintages();
                }
            }, vintages);
        }
    }

    public static void loadReviews(final VintageSource source, List<Vintage> vintages) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!vintages.isEmpty()) {
            // Builds a comma-separated id list of vintages not yet in reviewCache; ids 11 and 42
            // give "11,42," and the trailing comma is cut to "11,42". If every id is cached, no
            // request is made.
            for (final Vintage vintage : vintages) {
                //check the cache
                if (!BandAdapterBase.reviewCache.containsKey(vintage.getId())) {
                    stringBuilder.append(vintage.getId());
                    stringBuilder.append(",");
                }
            }
        }
        if (stringBuilder.length() > 0) {
            final String vintageIds = stringBuilder.substring(0, stringBuilder.length() - 1);
            Call<Map<Long, List<ReviewBackend>>> r = ApiProvider.getInstance().getApi().getReviewsForVintages(vintageIds);
            r.enqueue(new Callback<Map<Long, List<ReviewBackend>>>() {
                @Override
                public void onResponse(Call<Map<Long, List<ReviewBackend>>> call, Response<Map<Long, List<ReviewBackend>>> response) {
                    // On an unsuccessful response, a null body or a failure, the cache stays as it
                    // was and nothing is refreshed.
                    if (response.isSuccessful()) {
                        final Map<Long, List<ReviewBackend>> reviewsByIds = response.body();
                        if (reviewsByIds != null) {
                            for (long id : reviewsByIds.keySet()) {
                                List<ReviewBackend> reviews = reviewsByIds.get(id);
                                // Only the first review per vintage is cached; a vintage with an
                                // empty list gets no entry and is requested again next time.
                                if (reviews != null && !reviews.isEmpty()) {
                                    BandAdapterBase.reviewCache.put(id, reviews.get(0));
                                }
                            }

                            // The response is not mapped to row positions, so the whole adapter is
                            // refreshed.
                            source.getAdapter().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Map<Long, List<ReviewBackend>>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Gives the "Layout" value that SimilarWinesBand sends with its analytics event.
     */
    public String titleFor (BandAdapterBase adapter) {
        String ret = "Labels";

        if (adapter instanceof PerfectBottlesAdapter) {
            ret = "Perfect Bottles";
        }

        return ret;
    }

    public void startBand(List<Vintage> vintages, FragmentActivity act, FragmentManager s, MarketEvent.AnalyticsEvent event, FeedSource source) {
        // The perfect-bottle adapter wins whenever the threshold check passes; otherwise
        // createAdapter must return an adapter, because the items step below reads it whenever
        // vintages is non-null.
        if(shouldShowPerfectBottles(vintages)) {
            this.adapter = new PerfectBottlesAdapter(act, event, source, perfectMode, s);
        } else {
            this.adapter = this.createAdapter();
        }

        // add the vintages
        if (vintages != null) {
            BandAdapterBase ad = this.adapter;
            // If the adapter has no item list, the vintages are dropped; otherwise onItemsChanged
            // runs after they are appended.
            if (ad.items != null) {
                ad.items.addAll(vintages);
                ad.onItemsChanged();
            }
        }
    }

    /**
     * Blocking counterpart of loadReviews, with the same flag check and cache rules; it refreshes
     * no adapter, so the caller must update the views itself.
     */
    public static void loadReviewsSync(List<Vintage> vintages) throws IOException {
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_show_friends_reviews) != 1) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // vintages must be non-null here, since it is iterated without a check.
        for (final Vintage vintage : vintages) {
            //check the cache
            if (!BandAdapterBase.reviewCache.containsKey(vintage.getId())) {
                stringBuilder.append(vintage.getId());
                stringBuilder.append(",");
            }
        }

        if (stringBuilder.length() > 0) {
            final String vintageIds = stringBuilder.substring(0, stringBuilder.length() - 1);
            final Call<Map<Long, List<ReviewBackend>>> r =
                    ApiProvider.getInstance().getApi().getReviewsForVintages(vintageIds);
            // execute blocks the calling thread until the response arrives, so this must run off
            // the main thread; an IOException propagates to the caller.
            final Response<Map<Long, List<ReviewBackend>>> response = r.execute();

            if (response.isSuccessful()) {
                final Map<Long, List<ReviewBackend>> reviewsByIds = response.body();

                if (reviewsByIds != null) {
                    for (final long id : reviewsByIds.keySet()) {
                        final List<ReviewBackend> reviewList = reviewsByIds.get(id);

                        if (reviewList != null && !reviewList.isEmpty()) {
                            BandAdapterBase.reviewCache.put(id, reviewList.get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null here; startBand uses it whenever perfect bottles are not chosen.
     */
    public BandAdapterBase createAdapter() {
        return null;
    }
}
