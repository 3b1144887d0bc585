/*
 * Market band made of several top lists, each shown as a row with a title, an image and its own
 * horizontal wine list. load2 fetches the lists for the stored country and state, sorts them, then
 * fetches each list's details, stores its vintages and builds one band adapter per list. All
 * results go live together through loadedRows. onBindViewHolder then matches each position with
 * its list and that list's adapter, and logs a show event once per position.
 */
package app.market.sections;

import app.common.ErrorParser;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.squareup.picasso.Picasso;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import app.analytics.MarketEvent;
import app.api.ApiProvider;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.MarketBandAdapter;
import app.vintage.band.adapter.StableIdListAdapter;
import retrofit2.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopListsAdapter extends AbstractBand {
    /**
     * The fragment manager is kept as session and passed to every band adapter built in
     * createAdapter and load2.
     */
    public TopListsAdapter(StableIdListAdapter bandAdAp, FragmentActivity activity, FragmentManager session) {
        super(bandAdAp);
        this.activity = activity;
        this.session = session;
    }

    /**
     * Replaced together with tracked, both sized from the same list, when a load succeeds.
     */
    public List<TopListBackend> topLists = new ArrayList<>();
    /**
     * Keyed by top list id and replaced by each successful load. A list whose detail request was
     * skipped has no entry, so binding it attaches a null adapter.
     */
    public LongSparseArray<BandAdapterBase> topListVintages = new LongSparseArray<>();
    public int selectedIndex = 0;
    /**
     * One flag per list position, set the first time that position is bound, so its show event is
     * logged once per load.
     */
    public boolean[] tracked;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopListViewHolder topFlipperViewHolder = (TopListViewHolder) holder;
        TopListBackend topListBackend = topLists.get(position);
        BandAdapterBase topListAdapter = topListVintages.get(topListBackend.getId());

        // A new load replaces the array with every flag false, so the lists are reported again
        // after a reload.
        if (!tracked[position]) {
            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{
                    "Band type", "VC specific",
                    "Name", topListBackend.getName(),
                    "Position of the band", findPosition(position),
                    "Layout", titleFor(topListAdapter)});
            tracked[position] = true;
        }

        // Each row shows the adapter built for its own list, and a holder recycled to another
        // position switches to that list's adapter.
        topFlipperViewHolder.wines.setAdapter(topListAdapter);
        topFlipperViewHolder.title.setText(topListBackend.getName());

        // When no image variation is available the load is skipped and the image is cleared, so a
        // recycled holder does not keep the image it last showed.
        if (VintageHelper.getVariationUri(topListBackend.image.variations) != null) {
            Picasso.get()
                    .load(VintageHelper.getVariationUri(topListBackend.image.variations))
                    .into(topFlipperViewHolder.image, null);
        } else {
            Picasso.get().cancelRequest(topFlipperViewHolder.image);
            topFlipperViewHolder.image.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TopListViewHolder holder = new TopListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_vc_top_list, parent, false));
        holder.wines.setNestedScrollingEnabled(false);
        holder.wines.setHasFixedSize(true);
        // Each holder gets its own scroll listener, bound to this band and to that holder.
        holder.wines.addOnScrollListener(new TopListScrollListener2(this, holder));
        return holder;
    }

    @Override
    public int visibleCount() {
        return topLists.size();
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new MarketBandAdapter(activity, session, FeedSource.MARKET_VC_SPECIFIC);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        // Holds the lock across the whole load so that two loads do not interleave. The load fills
        // locals of the fields' names; the band's fields take them in show2, on the main thread.
        synchronized (this) {
            LongSparseArray<BandAdapterBase> topListVintages = new LongSparseArray<>();
            canceled = false;
            this.callback = callback;
            Response<List<TopListBackend>> topListResponse;
            Response<TopListBackend> topListBackendResponse;
            topListResponse = ApiProvider.getInstance().getApi().getTopLists(CoreApplication.getCurrentUserId(), "vc",
                    ApiProvider.getInstance().getPreferences().getString("pref_key_country", "us"),
                    ApiProvider.getInstance().getPreferences().getString("pref_key_state", null), false).execute();
            // A failed list request ends the load with an error, while a failed detail request
            // below only skips that list.
            if (!topListResponse.isSuccessful()) {
                showError();
                return;
            }
            List<TopListBackend> topLists = topListResponse.body();
            if (topLists != null && !topLists.isEmpty()) {

                if (topLists != null) {
                    // Sorting happens before the details are fetched, so row positions and tracked
                    // flags follow the comparator's order.
                    Collections.sort(topLists, new TopListLevelComparator(this));
                }

                boolean[] tracked = new boolean[topLists.size()];

                for (int i = 0; i < topLists.size(); i++) {
                    // One synchronous request per list, made in sorted order while the lock is
                    // held.
                    topListBackendResponse = ApiProvider.getInstance().getApi().getTopList(topLists.get(i).getId().toString()).execute();
                    if (!topListBackendResponse.isSuccessful()) {
                        continue;
                    }

                    TopListBackend topListBackend = topListBackendResponse.body();
                    if (topListBackend == null) {
                        continue;
                    }
                    ErrorParser.saveTopList(topListBackend);

                    // A list's vintages are persisted, marked seen and given reviews in one
                    // transaction. If any step throws, markTransactionSuccessful is skipped before
                    // endTransaction runs.
                    DatabaseHelper.beginTransaction();
                    try {
                        List<Vintage> vintages = new ArrayList<>();
                        for (TopListItem item : topListBackend.items) {
                            VintageHelper.persistVintage(item.getVintage());
                            vintages.add(item.getVintage());
                        }

                        // startBand is called for these vintages, and the lines that follow label,
                        // flag and file the inherited adapter field under the list id.
                        startBand(vintages, activity, session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_VC_SPECIFIC);
                        adapter.analyticsBandLabel = "VC specific";
                        adapter.loaded = true;

                        topListVintages.put(topListBackend.getId(), adapter);
                        // Lists without items skip the seen marking but still get an adapter.
                        if (!vintages.isEmpty()) {
                            List<Long> ids = new ArrayList<>();
                            for (Vintage vintage : vintages) {
                                ids.add(vintage.getId());
                            }
                            ActivityStore.markSeen(ids);
                        }
                        loadReviewsSync(adapter.getItems());
                        DatabaseHelper.markTransactionSuccessful();
                    } finally {
                        DatabaseHelper.endTransaction();
                    }
                }
                // Only this lambda touches the band's fields, so a load that throws partway leaves
                // the previous lists, flags and adapters in place.
                loadedRows = () -> {
                    this.topLists = topLists;
                    this.tracked = tracked;
                    this.topListVintages = topListVintages;
                };
                showSuccess();
            } else {
                showError();
            }
        }
    }

    public static class TopListViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public RecyclerView wines;

        public TopListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            wines = itemView.findViewById(R.id.wines);
        }
    }

    public static String getTag() {
        return "v1";
    }
}
