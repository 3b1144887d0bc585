/*
 * Builds a band of wines similar to the user's most recent unreviewed label scan. load2 queries
 * the local database for that scan, runs a similarity search on its vintage and hands the results
 * to startBand. createViewHolder shows the scan's image as a thumbnail that opens a share dialog,
 * and attaches a scroll listener that posts events when the user reaches the end of the list.
 * lastScannedVintage is shared between the two, so a holder created while it is null gets no
 * thumbnail image and no click handler.
 */
package app.market.sections;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import app.common.CollectionHelper;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.jobs.VintageSearch;
import app.location.FeedSource;
import app.location.ShareDialog;
import app.location.VintageHelper;
import app.analytics.MarketEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.VintageBandAdapter;
import app.images.ImageConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.WhereCondition;

public class SimilarToLastScannedSection extends AbstractBand<SimilarToLastScannedSection.SimilarToLastScannedViewHolder> {

    /**
     * Same row layout as the friends band: thumbnail, title, nested wine list and a rated image
     * view.
     */
    public static class SimilarToLastScannedViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public RecyclerView wineList;
        public TextView title;
        public ImageView ratedImage;

        public SimilarToLastScannedViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);
            title = (TextView) view.findViewById(R.id.similar_wine_title);
            wineList = (RecyclerView) view.findViewById(R.id.similar_wines);
            ratedImage = (ImageView) itemView.findViewById(com.soltator.android.R.id.market_rated_image);
        }
    }

    /**
     * Set by load2 and read by createViewHolder for the thumbnail and the share dialog.
     */
    public UserVintage lastScannedVintage;
    /**
     * 0 means the end has not been reached yet, 1 follows the first end-of-list event, and 2 the
     * second; stopping away from the end resets it to 0.
     */
    public int scrollPhase = 0;

    public static String getSectionKey() {
        return "e1";
    }

    public SimilarToLastScannedSection(h.x.a.a context, FragmentActivity activity, FragmentManager session) {
        super(context);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public BandAdapterBase createAdapter() {
        // getLabel supplies both the adapter label and the analytics band type, which keeps them
        // in step.
        return new VintageBandAdapter(activity, getLabel(), MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_SIMILAR_WINES_TO_LAST_SCANNED, session);
    }

    @Override
    public void bindViewHolder(SimilarToLastScannedViewHolder holder, int position) {
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    public String getLabel() {
        return "Similar wines to last scanned";
    }

    public String getTitle() {
        // Needs activity, which the constructor sets.
        return activity.getString(R.string.similar_to_the_last_one_you_scanned);
    }

    @Override
    public SimilarToLastScannedViewHolder createViewHolder(ViewGroup parent) {
        SimilarToLastScannedViewHolder holder = new SimilarToLastScannedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_similar_wines, parent, false));
        holder.wineList.setAdapter(this.adapter);
        holder.title.setText(getTitle());
        if (lastScannedVintage != null) {
            // The thumbnail is the small image of the scan's wine photo; when no URI results, no
            // image is requested.
            Uri imageUri = VintageHelper.getSmallImageUri(lastScannedVintage.getLabelScan().getWineImage());
            if (imageUri != null) {
                RequestCreator request = Picasso.get().load(imageUri);
                request.placeholder(R.drawable.thumbnail_placeholder);
                request.fit();
                request.transform(ImageConfig.thumbnailListener);
                request.into(holder.thumbnail, null);
            }
            // The share dialog opens anchored to the thumbnail and is tagged with this band's feed
            // source.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog share = new ShareDialog(activity);
                    share.setVintage(lastScannedVintage);
                    share.anchorView = holder.thumbnail;
                    share.source = FeedSource.MARKET_SIMILAR_WINES_TO_LAST_SCANNED;
                    share.show();
                }
            });
        }
        holder.wineList.setNestedScrollingEnabled(false);
        holder.wineList.setHasFixedSize(true);
        holder.wineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // newState 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs only when
                // scrolling stops.
                if (SimilarToLastScannedSection.this.adapter != null && newState == 0) {
                    // reaching the end of the list posts an event, once per phase
                    if (((LinearLayoutManager) holder.wineList.getLayoutManager()).findLastVisibleItemPosition() == SimilarToLastScannedSection.this.adapter.getItemCount() - 1) {
                        SimilarToLastScannedSection.getSectionKey();
                        int phase = SimilarToLastScannedSection.this.scrollPhase;
                        if (phase == 0) {
                            CollectionHelper.postScrollEvent(false, org.greenrobot.eventbus.EventBus.getDefault());
                            SimilarToLastScannedSection.this.scrollPhase = 1;
                        } else if (phase == 1) {
                            CollectionHelper.postScrollEvent(true, org.greenrobot.eventbus.EventBus.getDefault());
                            SimilarToLastScannedSection.this.scrollPhase = 2;
                        }
                    } else {
                        SimilarToLastScannedSection.getSectionKey();
                        SimilarToLastScannedSection.this.scrollPhase = 0;
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        this.canceled = false;
        this.callback = callback;
        // query for the current user's last scanned wine
        QueryBuilder builder = DatabaseHelper.getUserVintageDao().queryBuilder();
        // The inner join keeps only user vintages whose local label id matches a label scan row
        // with a non-null id.
        Join labelScanJoin = builder.join(UserVintageDao.Properties.Local_label_id, LabelScan.class);
        WhereCondition labelScanIdCondition = LabelScanDao.Properties.Id.isNotNull();
        WhereCondition[] noConditions = new WhereCondition[0];
        labelScanJoin.where(labelScanIdCondition, noConditions);
        WhereCondition userCondition = UserVintageDao.Properties.User_id.eq(Long.valueOf(CoreApplication.getCurrentUserId()));
        // Besides matching the current user, the row must have been created within the last 15
        // days and must have no review id.
        WhereCondition[] otherConditions = {UserVintageDao.Properties.Created_at.gt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15L)),
                UserVintageDao.Properties.Review_id.isNull()};
        builder.where(userCondition, otherConditions);
        // Highest id first with a limit of one picks the newest matching row; unique() returns
        // null when no row matches.
        builder.orderDesc(UserVintageDao.Properties.Id);
        builder.limit(1);
        this.lastScannedVintage = (UserVintage) builder.unique();
        // The search needs a vintage id, and a locally stored review also rules the scan out; any
        // missing piece ends the load with an error.
        if (lastScannedVintage != null && lastScannedVintage.getVintage_id() != null && lastScannedVintage.getLocal_review() == null) {
            VintageSearch search = new VintageSearch(lastScannedVintage.getVintage_id(), 50, true);
            try {
                search.execute();
            } catch (IOException e) {
                // ignored; the band is built from whatever results the search has
            }
            List<Vintage> wines = search.getResults();
            // An empty result list, including one left by a failed search, ends the load with an
            // error.
            if (wines.isEmpty()) {
                showError();
                return;
            }
            startBand(wines, activity, session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_SIMILAR_WINES_TO_LAST_SCANNED);
            adapter.hasData = true;
            // Reviews for the shown wines load synchronously, before the shown event and success
            // are reported.
            loadReviewsSync(wines);
            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", getLabel(), "Position of the band", position(), "Layout", titleFor(adapter));
            showSuccess();
        } else {
            showError();
        }
    }
}
