/*
 * Shows a horizontal list of priced vintages for one wine under the "on sale right now" title.
 * load2 runs an ExploreWinesJob synchronously for the wine and passes the resulting vintages to
 * startBand. It then configures the adapter startBand leaves in place and logs a band-shown
 * analytics event. An IOException or an empty result ends in showError. Each bind gives the row a
 * fresh OnSaleScrollListener, which uses loadState to report the end of the list at most twice per
 * visit.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.BandVintageAdapter;
import app.market.sections.AbstractBand;
import app.analytics.MarketEvent;
import app.core.adapters.BandAdapterBase;
import app.jobs.ExploreWinesJob;
import app.location.FeedSource;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class OnSaleBand extends AbstractBand {

    public final long wineId;
    public MarketEvent.AnalyticsEvent bandType;
    public FeedSource marketBand;
    /**
     * Shared with OnSaleScrollListener: 0 until the list end is reached, 1 after the first
     * end-reached post, and 2 after the second. Scrolling away from the end sets it back to 0.
     */
    public int loadState = 0;

    public OnSaleBand(h.x.a.a context, FragmentActivity activity, androidx.fragment.app.FragmentManager bandHost, long wineId, MarketEvent.AnalyticsEvent bandType, FeedSource marketBand) {
        super(context);
        this.activity = activity;
        this.session = bandHost;
        this.wineId = wineId;
        this.bandType = bandType;
        this.marketBand = marketBand;
    }

    public static BandAdapterBase getAdapter(OnSaleBand band) {
        // Static accessor that OnSaleScrollListener uses to test whether the adapter exists yet.
        return band.adapter;
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new BandVintageAdapter(activity, session, "On sale right now", bandType, marketBand);
    }

    public static class OnSaleViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public RecyclerView similarWines;
        public ImageView ratedImage;
        private RecyclerView.OnScrollListener onSaleScrollListener;

        public OnSaleViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
            title = (TextView) itemView.findViewById(R.id.similar_wine_title);
            similarWines = (RecyclerView) itemView.findViewById(R.id.similar_wines);
            ratedImage = ((ImageView) itemView.findViewById(R.id.market_rated_image));
        }
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int bindPos) {
        OnSaleViewHolder onSaleVH = (OnSaleViewHolder) viewHolder;
        onSaleVH.title.setText(activity.getString(R.string.on_sale_right_now));
        onSaleVH.thumbnail.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_badge_priceagent_36dp));
        onSaleVH.ratedImage.setVisibility(View.GONE);

        onSaleVH.similarWines.setNestedScrollingEnabled(false);
        onSaleVH.similarWines.setHasFixedSize(true);
        // Rows are recycled, so the listener from an earlier bind is removed before a new one is
        // added. Without this, each bind would stack another listener and one scroll would post
        // end-reached several times.
        if (onSaleVH.onSaleScrollListener != null) {
            onSaleVH.similarWines.removeOnScrollListener(onSaleVH.onSaleScrollListener);
        }
        onSaleVH.onSaleScrollListener = new OnSaleScrollListener(this, onSaleVH);
        onSaleVH.similarWines.addOnScrollListener(onSaleVH.onSaleScrollListener);
        addScrollListener(onSaleVH.similarWines);

        // Price loading is skipped while the band has no adapter.
        if (adapter != null) {
            loadPrices(0, 3 );
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_similar_wines, parent, false);

        OnSaleViewHolder viewHolder = new OnSaleViewHolder(view);
        viewHolder.similarWines.setAdapter(adapter);

        return viewHolder;
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;

        ExploreWinesJob exploreWinesJob = new ExploreWinesJob(null, null, null, null);
        exploreWinesJob.setWineId(wineId);
        exploreWinesJob.setPaging(0, 50, 3);
        exploreWinesJob.setPriceAvailable(true);
        exploreWinesJob.setUsePriceRange(false);
        try {
            exploreWinesJob.onRun();
            List<Vintage> vintages = exploreWinesJob.getVintages();
            // The emptiness check runs after removeHidden, so it sees the list as that call leaves
            // it.
            removeHidden(vintages);

            if (vintages != null && !vintages.isEmpty()) {
                startBand(vintages, activity, session, bandType, marketBand);

                // These assignments need startBand to have set adapter; a null adapter would throw
                // here.
                adapter.title = "On sale right now";
                adapter.horizontal = true;
                adapter.showMore = true;
                adapter.showAll = true;
                adapter.wineId = wineId;
                adapter.filters = exploreWinesJob.getFilters();

                // Alternating key and value pairs: the band type, and the layout text that
                // titleFor derives from the adapter.
                Serializable[] eventData = {"Band type", "On sale right now", "Layout", titleFor(adapter)};
                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MERCHANT_STOREFRONT_SHOW_BAND, eventData);

                showSuccess();
            } else {
                showError();
            }
        } catch (IOException e) {
            showError();
        }
    }
}
