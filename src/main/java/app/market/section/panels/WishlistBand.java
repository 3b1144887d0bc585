/*
 * Shows vintages from the current user's wishlist. load2 reads wishlisted UserVintage rows from
 * the local database and sends up to 500 of their vintage ids to an ExploreWinesJob. It starts the
 * band when any vintages remain after hidden ones are removed; every other outcome ends in
 * showError. createViewHolder reuses the similar-wines layout with SimilarToLastScannedSection's
 * holder type. bindViewHolder fills the header, resets the list's scroll listeners and adds an
 * inline end-of-list listener that advances scrollStage and posts through the default EventBus.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.common.CollectionHelper;
import app.db.DatabaseHelper;
import app.core.adapters.BandAdapterBase;
import app.location.FeedSource;
import app.jobs.ExploreWinesJob;
import app.shoppingcart.BandCallback;
import app.analytics.MarketEvent;
import app.vintage.band.adapter.TitledBandAdapter;
import app.market.sections.SimilarToLastScannedSection;
import app.market.sections.WishlistSection;
import h.x.a.a;

import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to show the wishlist.
 */
public class WishlistBand extends WishlistSection {

    /**
     * Passed to the job as its wine id and stored on the adapter as the band id.
     */
    public final long userId;
    /**
     * End-of-list stage, from 0 to 2, shared by every listener added on bind.
     */
    public int scrollStage = 0;
    public MarketEvent.AnalyticsEvent bandSource;
    public FeedSource searchFilter;

    public WishlistBand(a context, FragmentActivity activity, FragmentManager session, long userId, MarketEvent.AnalyticsEvent bandSource, FeedSource searchFilter) {
        super(context, activity, session);
        this.userId = userId;
        this.bandSource = bandSource;
        this.searchFilter = searchFilter;
    }

    public static BandAdapterBase getAdapter(WishlistBand band) {
        return band.adapter;
    }

    @Override public BandAdapterBase createAdapter() {
        return new TitledBandAdapter(activity, session, "From your wishlist", bandSource, searchFilter);
    }

    @Override public SimilarToLastScannedSection.SimilarToLastScannedViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_similar_wines, parent, false);

        SimilarToLastScannedSection.SimilarToLastScannedViewHolder holder = new SimilarToLastScannedSection.SimilarToLastScannedViewHolder(view);
        // The adapter may still be null when the holder is created.
        holder.wineList.setAdapter(adapter);

        return holder;
    }

    @Override public void bindViewHolder(final SimilarToLastScannedSection.SimilarToLastScannedViewHolder viewHolder, int position)
    {
        viewHolder.title.setText(getTitle());
        viewHolder.thumbnail.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_badge_wishlisted_36dp));
        viewHolder.ratedImage.setVisibility(View.GONE);

        viewHolder.wineList.setNestedScrollingEnabled(false);
        viewHolder.wineList.setHasFixedSize(true);

        // Removes every listener, including the one addScrollListener added on an earlier bind, so
        // both can be added again below without stacking duplicates.
        viewHolder.wineList.clearOnScrollListeners();
        viewHolder.wineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Guards against a bind that happens before load2 has produced an adapter.
                if (adapter != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Post an event the first and the second time the last item is reached.
                        if (((LinearLayoutManager) viewHolder.wineList.getLayoutManager()).findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                            // Stage 0 posts false and moves to 1, stage 1 posts true and moves to
                            // 2, and stage 2 posts nothing. Stopping anywhere other than the last
                            // item resets the stage to 0. For example, stopping at the end three
                            // times in a row posts false, then true, then nothing.
                            if (scrollStage == 0) {
                                CollectionHelper.postEndReached(false, EventBus.getDefault());
                                scrollStage = 1;

                            } else if (scrollStage == 1) {
                                CollectionHelper.postEndReached(true, EventBus.getDefault());
                                scrollStage = 2;
                            }

                        } else {
                            scrollStage = 0;
                        }
                    }
                }
            }
        });

        // Added after the clear above, so it is removed and added again on every bind.
        addScrollListener(viewHolder.wineList);

        if (adapter != null) {
            //If we already have an adapter, load the prices of the first 3 vintages.
            loadPrices(0, 3);
        }

    }

    /**
     * Loads the wines for this band.
     */
    @Override public void load2(final BandCallback callback)
    {
        // Clears an earlier cancel and keeps the callback that showSuccess or showError will use.
        this.canceled = false;
        this.callback = callback;

        QueryBuilder<UserVintage> queryBuilder = DatabaseHelper.getUserVintageDao().queryBuilder();
        WhereCondition userCondition = CollectionHelper.userCondition(UserVintageDao.Properties.User_id);
        // A row counts as wishlisted when Wishlisted_at is set, whatever its value.
        WhereCondition[] wishlistConditions = {UserVintageDao.Properties.Wishlisted_at.isNotNull()};
        queryBuilder.where(userCondition, wishlistConditions);
        // This list holds the wishlisted rows returned by the query above.
        List<UserVintage> recentlyScanned = queryBuilder.list();

        if (recentlyScanned != null && !recentlyScanned.isEmpty()) {

            // Collect up to 500 wishlisted vintage ids.
            List<Long> ids = new ArrayList<>();
            // Only the first 500 rows in query order are used, so with 620 wishlisted rows, 120
            // are dropped.
            for (int i = 0; i < recentlyScanned.size() && i < 500; i++) {
                ids.add(recentlyScanned.get(i).getVintage_id());
            }

            ExploreWinesJob job = new ExploreWinesJob(null, null, null, null);
            job.setWineId(userId);
            // No price bound is applied, unlike the style bands that use BestOfStyleAdapter's
            // range.
            job.setPriceRange(null, null);
            job.setVintageIds(ids);
            job.setPaging(0, 50, 1);

            try
            {
                // Runs on the calling thread; an IOException is caught below and reported as an
                // error.
                job.onRun();

                final List<Vintage> vintages = job.getVintages();
                removeHidden(vintages);
                // Checked after removeHidden, so the result is judged on the filtered list.
                if (vintages != null && !vintages.isEmpty()) {

                    startBand(vintages, activity, session, bandSource, searchFilter);
                    // Set some properties and adding it adapter.
                    adapter.title = "From your wishlist";
                    // The user id doubles as the band id on the adapter.
                    adapter.bandId = userId;
                    adapter.loaded = true;
                    adapter.showTitle = true;
                    adapter.filters = job.getFilters();
                    CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MERCHANT_STOREFRONT_SHOW_BAND,
                            "Band type", "From your wishlist",
                            "Layout", titleFor(adapter));
                    // Reported only after the adapter fields above are set.
                    showSuccess();
                } else {
                    showError();
                }
            }
            catch (IOException e)
            {
                showError();
            }
        } else {
            // No wishlisted rows means no network call and an immediate error.
            showError();
        }

    }
}
