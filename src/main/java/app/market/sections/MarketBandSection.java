/*
 * load2 runs the wine search on the calling thread, keeps the vintages it found and reports
 * success or error; load wraps it in a new thread and posts the outcome to the main looper. There
 * the band is shown or hidden and the host is told to redraw. Binding takes the activity and
 * fragment manager from the row's context and passes the stored vintages to startBand before the
 * adapter is attached. vintages stays null until a search returns wines.
 */
package app.market.sections;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.R;

import java.io.IOException;
import java.util.List;

import app.analytics.MarketEvent;
import app.core.adapters.BandAdapterBase;
import app.core.base.data.query.MarketQuery;
import app.core.base.data.requests.SearchFilters;
import app.jobs.ExploreWinesJob;
import app.location.FeedSource;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.VintageOpenAdapter;

/**
 * The market band: a page of wines on sale in the user's market, found by its search filters. It
 * starts hidden; {@link #load()} (the tab's MarketReloadEvent) searches again and shows it.
 */
public class MarketBandSection extends AbstractBand<MarketBandSection.MarketViewHolder> {
    public final SearchFilters filters;
    public final MarketQuery.Screen screen;
    public List<Vintage> vintages;

    public MarketBandSection(h.x.a.a host, SearchFilters filters, MarketQuery.Screen screen) {
        super(host);
        this.filters = filters;
        this.screen = screen;
    }

    /**
     * Synchronized so two runs on one band never overlap; it blocks for the whole search, which is
     * why load calls it from a new thread.
     */
    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        // Each run resets canceled and replaces the stored callback, so only the latest caller's
        // callback is held.
        canceled = false;
        this.callback = callback;
        ExploreWinesJob search = new ExploreWinesJob();
        // Of the filters, only the page and the page size reach the search.
        search.setPaging(filters.page, filters.perPage, 0);
        search.setPriceAvailable(true);
        // onRun does the search right here, on this thread, rather than queueing it.
        search.onRun();
        // An empty result is treated like a missing one, and the vintages of an earlier run are
        // kept.
        if (search.getVintages() != null && !search.getVintages().isEmpty()) {
            vintages = search.getVintages();
            showSuccess();
        } else {
            showError();
        }
    }

    /** Searches off the main thread; the band shows when wines were found and hides otherwise. */
    public void load() {
        // The outcome can arrive on the worker thread, so both branches post to the main looper
        // before touching the band or the host.
        Handler main = new Handler(Looper.getMainLooper());
        BandCallback shown = new BandCallback() {
            @Override
            public void onSuccess() {
                main.post(() -> {
                    show2();
                    host.notifyDataSetChanged();
                });
            }

            @Override
            public void onError() {
                main.post(() -> {
                    hide();
                    host.notifyDataSetChanged();
                });
            }
        };
        // Every call starts a new thread; calls close together wait their turn on the synchronized
        // load2.
        new Thread(() -> {
            try {
                load2(shown);
            } catch (IOException e) {
                // Only an IOException is turned into onError here.
                shown.onError();
            }
        }).start();
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new VintageOpenAdapter(activity, session, FeedSource.MARKET, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND);
    }

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MarketViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_band, parent, false));
    }

    @Override
    public void onBindViewHolder(MarketViewHolder holder, int position) {
        // These fields are set from the row's context at each bind, before startBand uses them;
        // createAdapter reads them too.
        activity = (FragmentActivity) holder.itemView.getContext();
        session = activity.getSupportFragmentManager();
        startBand(vintages, activity, session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET);
        holder.title.setText(R.string.market_band_title);
        // The adapter is attached only after startBand has been given the vintages.
        holder.wines.setAdapter(adapter);
    }

    public static class MarketViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final RecyclerView wines;

        public MarketViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            wines = view.findViewById(R.id.wines);
        }
    }
}
