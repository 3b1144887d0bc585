package app.market.sections;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.databasemanager.vivinomodels.LabelScanDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.R;
import com.soltator.android.models.Band;

import e.m.a.g_2;

import app.common.base.helpers.CollectionHelper;
import app.common.core.adapters.BandAdapterBase;
import app.common.core.db.DatabaseHelper;
import app.jobs.VintageSearch;
import app.location.FeedSource;
import app.location.ShareDialog;
import app.location.VintageHelper;
import app.market.base.analytics.MarketEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.VintageBandAdapter;
import app.market.base.images.ImageConfig;
import app.sectioned.adapter.BandContext;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import s.b.c.l.j_2;
import s.b.c.l.l_2;

/**
 * Band of wines similar to the user's latest label scan from the last 15 days that has no local
 * review.
 */
public class SimilarToLastScannedSection extends AbstractBand<SimilarToLastScannedSection.SimilarToLastScannedViewHolder> {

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
            ratedImage = (ImageView) itemView.findViewById(com.soltator.android.views.R.id.market_rated_image);
        }
    }

    public UserVintage lastScannedVintage;
    public int scrollPhase = 0;

    public static String getSectionKey() {
        return "e1";
    }

    public SimilarToLastScannedSection(BandContext context, FragmentActivity activity, g_2 session) {
        super(context);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public BandAdapterBase createAdapter() {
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
        return activity.getString(R.string.similar_to_the_last_one_you_scanned);
    }

    @Override
    public SimilarToLastScannedViewHolder createViewHolder(ViewGroup parent) {
        SimilarToLastScannedViewHolder holder = new SimilarToLastScannedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_similar_wines, parent, false));
        holder.wineList.setAdapter(this.adapter);
        holder.title.setText(getTitle());
        // Without a last scan, the thumbnail keeps its layout image and gets no click handler.
        if (lastScannedVintage != null) {
            Uri imageUri = VintageHelper.getSmallImageUri(lastScannedVintage.getLabelScan().getWineImage());
            if (imageUri != null) {
                h.p.a.z request = h.p.a.v_2.a().a(imageUri);
                request.b(R.drawable.thumbnail_placeholder);
                request.d = true;
                request.b.a(ImageConfig.thumbnailListener);
                request.a(holder.thumbnail, null);
            }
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
                // Reacts only when scrolling comes to rest (state 0,
                // RecyclerView.SCROLL_STATE_IDLE).
                if (SimilarToLastScannedSection.this.adapter != null && newState == 0) {
                    // reaching the end of the list posts an event, once per phase
                    if (((LinearLayoutManager) holder.wineList.getLayoutManager()).P() == SimilarToLastScannedSection.this.adapter.getItemCount() - 1) {
                        SimilarToLastScannedSection.getSectionKey();
                        // scrollPhase moves from 0 to 1 on the first arrival at the end, posting
                        // false, and from 1 to 2 on the second, posting true. At 2, nothing more
                        // is posted until the list leaves the end.
                        int phase = SimilarToLastScannedSection.this.scrollPhase;
                        if (phase == 0) {
                            CollectionHelper.postScrollEvent(false, s.b.b.c.c());
                            SimilarToLastScannedSection.this.scrollPhase = 1;
                        } else if (phase == 1) {
                            CollectionHelper.postScrollEvent(true, s.b.b.c.c());
                            SimilarToLastScannedSection.this.scrollPhase = 2;
                        }
                    } else {
                        SimilarToLastScannedSection.getSectionKey();
                        // Stopping anywhere other than the last item restarts the sequence.
                        SimilarToLastScannedSection.this.scrollPhase = 0;
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public synchronized void load(BandCallback callback) throws IOException {
        this.canceled = false;
        this.callback = callback;
        // query for the current user's last scanned wine
        j_2 builder = DatabaseHelper.getUserVintageDao().queryBuilder();
        s.b.c.l.g_2 labelScanJoin = builder.a(UserVintageDao.Properties.Local_label_id, LabelScan.class);
        l_2 labelScanIdCondition = LabelScanDao.Properties.Id.a();
        l_2[] noConditions = new l_2[0];
        labelScanJoin.f.a(labelScanIdCondition, noConditions);
        l_2 userCondition = UserVintageDao.Properties.User_id.a(Long.valueOf(CoreApplication.getUserId()));
        // Scans must have been created within the last 15 days, which is 15 × 86,400,000 =
        // 1,296,000,000 ms before now. A further condition applies to Review_id.
        l_2[] otherConditions = {UserVintageDao.Properties.Created_at.c(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15L)),
                UserVintageDao.Properties.Review_id.b()};
        builder.a_4.a(userCondition, otherConditions);
        // Sorting by Id in descending order and limiting to 1 picks the scan with the highest id.
        builder.a(" DESC", UserVintageDao.Properties.Id);
        builder.a(1);
        this.lastScannedVintage = (UserVintage) builder.g();
        // No band is shown when the scan has no vintage id or already has a local review.
        if (lastScannedVintage != null && lastScannedVintage.getVintage_id() != null && lastScannedVintage.getLocal_review() == null) {
            VintageSearch search = new VintageSearch(lastScannedVintage.getVintage_id(), 50, true);
            try {
                search.execute();
            } catch (IOException e) {
                // ignored; the band is built from whatever results the search has
            }
            // Results are read even if execute threw. Empty results show the error.
            List<Vintage> wines = search.getResults();
            if (wines.isEmpty()) {
                showError();
                return;
            }
            startBand(wines, activity, session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_SIMILAR_WINES_TO_LAST_SCANNED);
            adapter.hasData = true;
            loadReviewsSync(wines);
            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", getLabel(), "Position of the band", position(), "Layout", titleFor(adapter));
            showSuccess();
        } else {
            showError();
        }
    }
}
