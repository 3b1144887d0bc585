/*
 * Builds a band of vintages drawn from the current user's well-rated wine styles. load2 queries up
 * to five matching styles from the local database and hands their ids to an ExploreWinesJob with
 * an optional price range. On a non-empty result it starts the band, configures its adapter and
 * reports success; every other outcome ends in showError. createViewHolder attaches the band's
 * adapter to the nested list. bindViewHolder fills the header and swaps in a fresh
 * LoadMoreScrollListener, which reads the adapter through getAdapter and advances scrollStage.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.common.CollectionHelper;
import app.db.DatabaseHelper;
import app.core.adapters.BandAdapterBase;
import app.location.FeedSource;
import app.jobs.ExploreWinesJob;
import app.shoppingcart.BandCallback;
import app.analytics.MarketEvent;
import app.vintage.band.adapter.VintageBandAdapter;
import app.market.sections.AbstractBand;
import app.market.sections.BestOfStyleAdapter;
import h.x.a.a;

import androidx.fragment.app.FragmentManager;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to show top picks based on the user's wine styles.
 */
public class SimilarWinesBand extends AbstractBand {

    /**
     * Passed to the job as its wine id and stored on the adapter as the band id.
     */
    public final long bandId;
    /**
     * End-of-list stage, from 0 to 2, read and advanced by LoadMoreScrollListener; it starts at 0
     * for each band.
     */
    public int scrollStage = 0;
    public MarketEvent.AnalyticsEvent bandSource;
    public FeedSource searchFilter;

    public SimilarWinesBand(a context, FragmentActivity activity, FragmentManager session, long bandId, MarketEvent.AnalyticsEvent bandSource, FeedSource searchFilter) {
        super(context);
        this.activity = activity;
        this.session = session;
        this.bandId = bandId;
        this.bandSource = bandSource;
        this.searchFilter = searchFilter;
    }

    /**
     * Static accessor the scroll listener uses to compare the last visible position with the item
     * count.
     */
    public static BandAdapterBase getAdapter(SimilarWinesBand band) {
        return band.adapter;
    }

    @Override public BandAdapterBase createAdapter() {
        return new VintageBandAdapter(activity, "Top picks for you", bandSource, searchFilter, session);
    }

    @Override public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        final SimilarWinesHolder holder = (SimilarWinesHolder) viewHolder;

        holder.titleView.setText(activity.getString(R.string.top_picks_for_you));
        holder.thumbnail.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_badge_yourstyle_36dp));
        holder.ratedImage.setVisibility(View.GONE);
        // The old listener is removed first so a recycled holder never carries two listeners,
        // which would post each end-of-list event twice.
        if (holder.loadMoreListener != null) {
            holder.recycler.removeOnScrollListener(holder.loadMoreListener);
        }
        holder.loadMoreListener = new LoadMoreScrollListener(this, holder);
        holder.recycler.addOnScrollListener(holder.loadMoreListener);

        // Any exception from loading reviews is swallowed, so binding the header still completes.
        try {
            AbstractBand.loadReviews(adapter, adapter.getItems());
        } catch(Exception x) {
            // Failing to load reviews is ignored.
        }

    }

    /**
     * Loads the wines for this band.
     */
    @Override public void load2(final BandCallback callback)
    {
        // Clears an earlier cancel and keeps the callback that showSuccess or showError will
        // report to.
        this.canceled = false;
        this.callback = callback;

        ExploreWinesJob job = new ExploreWinesJob(null, null, null, null);
        job.setWineId(bandId);
        job.setPaging(0, 50, 3);

        QueryBuilder<UserWineStyle> queryBuilder = DatabaseHelper.getUserWineStyleDao().queryBuilder();
        // Rows must belong to the current user and have a non-zero, non-null style, more than 3
        // ratings and an average above 3.8. Both bounds are strict, so a style with exactly 3
        // ratings or exactly a 3.8 average is left out.
        WhereCondition userCondition = CollectionHelper.userCondition(UserWineStyleDao.Properties.User_id);
        WhereCondition[] styleConditions = {UserWineStyleDao.Properties.Style_id.notEq(0),
                UserWineStyleDao.Properties.Style_id.isNotNull(),
                UserWineStyleDao.Properties.Ratings_count.gt(3),
                UserWineStyleDao.Properties.Ratings_average.gt(3.8f)};
        queryBuilder.where(userCondition, styleConditions);
        // At most five styles are used, in whatever order the query returns them.
        queryBuilder.limit(5);
        List<UserWineStyle> styles = queryBuilder.list();

        // With no qualifying style, no network call is made and the band reports an error straight
        // away.
        if (!styles.isEmpty()) {

            List<Long> ids = new ArrayList<>();
            for (UserWineStyle style : styles) {
                // The job receives style ids, not vintage ids, through setWineIds.
                ids.add(style.getStyle_id());
            }

            job.setWineIds(ids);

            // The price range is optional; without one, no price bound is applied here.
            final PriceRange range = BestOfStyleAdapter.getPriceRange();
            if (range != null) {
                job.applyPriceRange(range);
            }
            try {
                // The job runs on the calling thread; an IOException from it is caught below and
                // reported as an error.
                job.onRun();

                final List<Vintage> vintages = job.getVintages();
                // The emptiness check runs after removeHidden, so it sees the filtered list.
                removeHidden(vintages);
                if (vintages != null && !vintages.isEmpty()) {

                    startBand(vintages, activity, session, bandSource, searchFilter);
                    // Set some properties and adding it adapter.
                    adapter.title = "Top picks for you";
                    // These fields are set before showSuccess, so they are in place when success
                    // is reported.
                    adapter.bandId = bandId;
                    adapter.showTitle = true;
                    adapter.loaded = true;
                    adapter.filters = job.getFilters();
                    // Analytics event naming the band type and the layout title derived from the
                    // adapter.
                    CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MERCHANT_STOREFRONT_SHOW_BAND,
                            "Band type", "Top picks for you",
                            "Layout", titleFor(adapter));
                    showSuccess();

                } else {
                    showError();
                }
            } catch (IOException e) {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_similar_wines, parent, false);

        SimilarWinesHolder holder = new SimilarWinesHolder(view);
        // The adapter can still be null here if load2 has not produced one yet.
        holder.recycler.setAdapter(adapter);
        holder.recycler.setNestedScrollingEnabled(false);
        holder.recycler.setHasFixedSize(true);

        addScrollListener(holder.recycler);

        // Skipped while the adapter is still null.
        if (adapter != null) {
            //If we already have an adapter, load the prices of the first 3 vintages.
            loadPrices(0, 3);
        }

        return holder;
    }

    /**
     * Holds the header views and the nested list; loadMoreListener is kept so the next bind can
     * remove it.
     */
    public static class SimilarWinesHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;
        public TextView titleView;
        public RecyclerView recycler;
        public ImageView ratedImage;
        public RecyclerView.OnScrollListener loadMoreListener;

        public SimilarWinesHolder(View containerView)
        {
            super(containerView);

            thumbnail = (ImageView) containerView.findViewById(R.id.thumbnail_image);
            titleView = (TextView) containerView.findViewById(R.id.similar_wine_title);
            recycler = (RecyclerView) containerView.findViewById(R.id.similar_wines);
            // itemView is the same view as containerView, so this lookup matches the others.
            ratedImage = (ImageView) this.itemView.findViewById(R.id.market_rated_image);
        }
    }
}
