/*
 * Builds a best-of band for one wine type, picked by the heading string resource. The constructor
 * resolves the title and picks a random landscape image. load2 first runs an ExploreWinesJob
 * limited to the type and the best-of-style price range. If that yields nothing after hidden
 * vintages are removed, a second job bounded only by a maximum price is tried. The first non-empty
 * result goes through postVintages, which sets up the adapter on the UI thread and reports
 * success; otherwise showError is called.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.common.ErrorParser;

import app.core.adapters.BandAdapterBase;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.jobs.ExploreWinesJob;
import app.shoppingcart.BandCallback;
import app.analytics.MarketEvent;
import app.vintage.band.adapter.VintageBandAdapter;
import app.market.sections.AbstractBand;
import app.market.sections.BestOfStyleAdapter;
import h.x.a.a;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Used to show Best of wine types, for example a list of the best reds.
 */
public class WineTypeBand extends AbstractBand {

    public final long bandId;
    /**
     * Drives both the header text and the wine type filter.
     */
    public int headingResId;
    /**
     * Resolved once from headingResId in the constructor and reused for the adapter title and
     * analytics.
     */
    public String title;
    /**
     * Fixed for the life of the band, so every rebind shows the same image.
     */
    public final int imageResId;
    public int scrollStage = 0;
    public MarketEvent.AnalyticsEvent bandSource;
    public FeedSource searchFilter;

    /**
     * Pool of landscape drawables the constructor draws the image from; each band fills its own
     * pool.
     */
    public ArrayList<Integer> landscapeIds = null;

    public WineTypeBand(a context, FragmentActivity activity, FragmentManager session, long bandId, int headingResId, MarketEvent.AnalyticsEvent bandSource, FeedSource searchFilter) {
        super(context);
        this.activity = activity;
        this.session = session;
        this.bandId = bandId;
        this.bandSource = bandSource;
        this.searchFilter = searchFilter;

        // Get a random image.
        fillLandscapeIds();
        // Picks an index from 0 to size-1 (0 to 4 for the five entries) and removes that id from
        // the pool.
        int index = new Random().nextInt(landscapeIds.size());
        int imageId = landscapeIds.get(index);
        landscapeIds.remove(index);

        if (landscapeIds.isEmpty()) {
            fillLandscapeIds();
            landscapeIds.remove(Integer.valueOf(imageId));
        }
        this.imageResId = imageId;

        // activity must be non-null here, since the title is resolved during construction.
        this.title = activity.getString(headingResId);
        this.headingResId = headingResId;
    }

    public static BandAdapterBase getAdapter(WineTypeBand band) {
        return band.adapter;
    }

    @Override public BandAdapterBase createAdapter() {
        return new VintageBandAdapter(activity, title, bandSource, searchFilter, session);
    }

    @Override public Band.Type getType() {
        return Band.Type.unknown;
    }

    /**
     * Creates the list on first use and adds the five drawables only when it is empty, so calling
     * it on a non-empty pool adds no duplicates.
     */
    public final void fillLandscapeIds() {
        if (landscapeIds == null) {
            landscapeIds = new ArrayList<>();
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
     * Maps the heading to a type filter: the red heading gives the RED number and the white
     * heading gives the WHITE number. Any other heading gives an empty list, which is still passed
     * to setStyleIds.
     */
    public final List<Integer> getWineTypeFilter() {
        List<Integer> ids = new ArrayList<>();

        if (headingResId == R.string.best_reds_for_you) {
            ids.add(WineType.RED.number());
        }
        else if (headingResId == R.string.best_whites_for_you) {
            ids.add(WineType.WHITE.number());
        }

        return ids;
    }

    @Override public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        WineTypeHolder holder = (WineTypeHolder) viewHolder;

        holder.image.setImageResource(imageResId);
        holder.heading.setText(headingResId);
        holder.subHeading.setVisibility(View.GONE);

        // Removing the previous listener keeps a recycled holder from running two listeners at
        // once.
        if (holder.scrollListener != null) {
            holder.wines.removeOnScrollListener(holder.scrollListener);
        }
        holder.scrollListener = new SimilarWinesScrollListener(this, holder);
        holder.wines.addOnScrollListener(holder.scrollListener);
    }

    /**
     * Loads the wines for this band.
     */
    @Override public void load2(final BandCallback callback) throws IOException
    {
        // Clears an earlier cancel and keeps the callback that showSuccess or showError will use.
        this.canceled = false;
        this.callback = callback;

        try
        {
            ExploreWinesJob jobForRating = new ExploreWinesJob(null, null, null, null);
            jobForRating.setWineId(bandId);
            jobForRating.setPaging(0, 50, 5);
            jobForRating.setStyleIds(getWineTypeFilter());

            // The first job uses BestOfStyleAdapter's price range when one is set.
            final PriceRange range = BestOfStyleAdapter.getPriceRange();
            if (range != null) {
                jobForRating.applyPriceRange(range);
            }
            jobForRating.onRun();
            final List<Vintage> vintages = jobForRating.getVintages();
            removeHidden(vintages);
            // The fallback runs only when the first result is null or empty after removeHidden.
            if (vintages != null && !vintages.isEmpty()) {
                postVintages(vintages, jobForRating.getFilters());
            } else {
                ExploreWinesJob jobForPrice = new ExploreWinesJob(null, null, null, null);
                jobForPrice.setWineId(bandId);
                jobForPrice.setPaging(0, 50, 0);
                jobForPrice.setStyleIds(getWineTypeFilter());
                // Only the maximum of this range is used, with the minimum forced to 0, so a
                // maximum of 40 searches 0 to 40. With no range or no price_range, no bound is
                // set.
                final PriceRange range1 = ErrorParser.getPriceRange();
                if (range1 != null) {

                    if (range1.price_range != null) {
                        jobForPrice.setPriceRange(0f, (float) range1.price_range.maximum);
                    }
                }
                // An IOException here is caught by the same handler as one from the first job.
                jobForPrice.onRun();
                final List<Vintage> vintages2 = jobForPrice.getVintages();
                removeHidden(vintages2);
                if (vintages2 != null && !vintages2.isEmpty()) {
                    postVintages(vintages2, jobForPrice.getFilters());
                } else {
                    showError();
                }
            }
        }
        catch (IOException e)
        {
            // An IOException from either job ends here, so load2 reports it through showError
            // instead of propagating it.
            showError();
            //No need to throw, already managed through showError();
        }
    }

    @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_wine_type_binder, parent, false);

        WineTypeHolder holder = new WineTypeHolder(view);
        // The adapter can still be null if no vintages have been posted yet.
        holder.wines.setAdapter(this.adapter);

        addScrollListener(holder.wines);

        if (adapter != null) {
            //If we already have an adapter, load the prices of the first 3 vintages.
            loadPrices(0, 3);
        }

        return holder;
    }

    /**
     * The method's lock covers only posting the Runnable; startBand and the adapter setup run
     * later on the UI thread.
     */
    public final synchronized void postVintages(final List<Vintage> vintages, final ActivityStore.ExploreFilters sortType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                startBand(vintages, activity, session, bandSource, searchFilter);
                adapter.bandId = bandId;
                adapter.loaded = true;
                adapter.showTitle = true;
                // The parameter named sortType carries the job's filters.
                adapter.filters = sortType;
                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MERCHANT_STOREFRONT_SHOW_BAND,
                        "Band type", title,
                        "Layout", titleFor(adapter));
                showSuccess();
            }
        });
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its band.
     */
    public class WineTypeHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView heading;
        public TextView subHeading;
        public RecyclerView wines;
        public RecyclerView.OnScrollListener scrollListener;

        public WineTypeHolder(View containerView)
        {
            super(containerView);

            image = (ImageView) containerView.findViewById(R.id.image);
            heading = (TextView) containerView.findViewById(R.id.heading);
            subHeading = (TextView) containerView.findViewById(R.id.sub_heading);
            wines = (RecyclerView) containerView.findViewById(R.id.wines);
        }
    }

}
