/*
 * Loads and shows the editorial top-list band of the market screen. load2 fetches the top lists
 * for the user's country and state, picks one at random, and stores the list and its vintages. It
 * then keeps only the wines with a positive median price and hands them to the wine adapter
 * created in the constructor. The header comes from topList, which load2 sets and onBindViewHolder
 * reads. Success or error is reported through showSuccess or showError, and at least two priced
 * wines are needed to succeed.
 */
package app.market.sections;

import app.common.ErrorParser;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import retrofit2.Response;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import app.analytics.MarketEvent;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.PerfectBottlesAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TopBandAdapter extends AbstractBand {
    public int index = 0;
    /**
     * List picked by the last load; null until load2 sets it, and then shown in the header.
     */
    public TopList topList;

    public TopBandAdapter(h.x.a.a bandContext, FragmentActivity activity, FragmentManager host) {
        super(bandContext);
        this.activity = activity;
        session = host;
        // The adapter exists from construction, so the holder can attach it before any load.
        adapter = new PerfectBottlesAdapter(activity, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_TOP_BAND, false, session);
        adapter.label = "Top band";
    }

    public static String getSectionKey() {
        return "o1";
    }

    @Override
    public void load2(BandCallback bandCallback) throws IOException {
        // Loads are serialized on this band; each one clears the canceled flag and keeps the new
        // callback.
        synchronized (this) {
            canceled = false;
            this.callback = bandCallback;

            final String countryCode = ApiProvider.getInstance().getPreferences().getString("pref_key_country", "");

            // execute is a blocking Retrofit call, so load2 has to run off the main thread; a
            // missing state preference is passed as null.
            Response response = ApiProvider.getInstance().getApi().getTopLists(CoreApplication.getCurrentUserId(), "editorial_marketing", countryCode, ApiProvider.getInstance().getPreferences().getString("pref_key_state", null), true).execute();

            // An unsuccessful response or an empty body falls through to showError; an IOException
            // from the call leaves the method instead.
            if (response.isSuccessful()) {
                List<TopListBackend> topListBackends = (List<TopListBackend>) response.body();

                if (topListBackends != null && !topListBackends.isEmpty()) {
                    // One of the returned top lists is picked at random
                    TopListBackend topListBackend = topListBackends.get(new Random().nextInt(topListBackends.size()));

                    // Stored before the wines, so the header can show this list's name and image.
                    topList = ErrorParser.saveTopList(topListBackend);

                    // Ids of every listed vintage, later sent for prices and used to keep only
                    // vintages from this list.
                    List<Long> vintageIds = new ArrayList<Long>(50);
                    // All vintages are stored in one transaction; if one throws, the success mark
                    // is skipped and the finally still ends the transaction.
                    DatabaseHelper.beginTransaction();
                    try {
                        for (TopListItem topListItem : topListBackend.items) {
                            VintageHelper.persistVintage(topListItem.getVintage());
                            vintageIds.add(topListItem.getVintage().getId());
                        }
                        DatabaseHelper.markTransactionSuccessful();
                    } finally {
                        DatabaseHelper.endTransaction();
                    }

                    final PriceAvailabilityResponse priceResponse = ActivityStore.fetchPriceAvailability(vintageIds);
                    // A listed vintage answered with another vintage of its wine: card 19 offers it.
                    com.android.vivino.activities.EngagementActivity.offerAnotherVintage(activity, priceResponse);

                    List<Vintage> vintages = new ArrayList<Vintage>();

                    // Only wines of the list that have a price are shown
                    if (priceResponse != null) {
                        for (Map.Entry<Long, PriceAvailabilityBackend> entry : priceResponse.vintages.entrySet()) {
                            // A vintage counts only if its median price is above zero, its id is
                            // one of the listed ones, and it loads from the local store; the order
                            // follows the response map's iteration.
                            if (entry.getValue() != null && ActivityStore.getMedianPrice(entry.getValue()) > 0) {
                                long vintageId = entry.getValue().vintage.id;

                                if (vintageIds.contains(vintageId)) {
                                    final Vintage vintage = DatabaseHelper.getVintageDao().load(vintageId);
                                    if (vintage != null) {
                                        vintages.add(vintage);
                                    }
                                }
                            }
                        }
                    }

                    // At least two priced wines are needed; with one or none the band shows an
                    // error, for example a list of ten with a single price.
                    if (vintages.size() > 1) {
                        // The show event is sent before reviews load, naming the list or an empty
                        // string.
                        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", "Top band", "Position of the band", position(), "Name", topList != null ? topList.getName() : "", "Layout", titleFor(adapter));

                        // Reviews for the wines are loaded synchronously before they are shown.
                        AbstractBand.loadReviewsSync(vintages);

                        // With no item list the band still reports success, but no wines are
                        // added. A refresh replaces the wines of the previous load.
                        if (adapter.items != null) {
                            adapter.items.clear();
                            adapter.items.addAll(vintages);
                            // The shown list hears of it on the main thread.
                            activity.runOnUiThread(adapter::refresh);
                        }

                        showSuccess();
                        return;
                    }
                }
            }

            showError();
        }
    }

    @Override
    public Band.Type getType() {
        // Identifies this band as the editorial marketing type.
        return Band.Type.editorial_marketing;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        final TopBandViewHolder holder = new TopBandViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_top_band, viewGroup, false));

        // The wines list gets the adapter and the load-more listener once, when the holder is
        // made.
        holder.wines.setAdapter(adapter);
        holder.wines.addOnScrollListener(new LoadMoreScrollListener(this, holder));

        holder.wines.setNestedScrollingEnabled(false);
        holder.wines.setHasFixedSize(true);

        return holder;
    }

    /**
     * The header shows the list of the last load; the wines list keeps the adapter set in
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bandViewHolder, int i) {
        TopBandViewHolder holder = (TopBandViewHolder) bandViewHolder;
        if (topList != null) {
            if (topList.getWineImage() != null) {
                // Prefers the small image URI and falls back to the image location; with neither,
                // no image is requested.
                Uri smallUrl = VintageHelper.getSmallImageUri(topList.getWineImage());
                String url = null;

                if (smallUrl != null && !TextUtils.isEmpty(smallUrl.toString())) {
                    url = smallUrl.toString();
                } else if (!TextUtils.isEmpty(topList.getWineImage().getLocation())) {
                    url = topList.getWineImage().getLocation();
                }

                if (url != null) {
                    RequestCreator request = Picasso.get().load(url);
                    // fit and centerCrop scale the image to the view's size, cropping the
                    // overflow.
                    request.fit();
                    request.centerCrop();
                    request.into(holder.image, null);
                }
            }
        }

        // Without a list, title and subtitle are cleared to empty text.
        holder.title.setText(topList != null ? topList.getName() : "");
        holder.subtitle.setText(topList != null && topList.getShort_description() != null && !TextUtils.isEmpty(topList.getShort_description()) ? topList.getShort_description() : "");
    }

    /**
     * Holds the title, subtitle, wines list and header image of the market_top_band layout.
     */
    public static class TopBandViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public RecyclerView wines;
        public ImageView image;

        public TopBandViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            wines = (RecyclerView) view.findViewById(R.id.wines);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
