/*
 * Builds the personalised recommendations band. load2 checks a remote flag, fetches
 * recommendations for the current user within the default price range, and hands them to startBand
 * as database vintages and, on the UI thread, to the list behind the classic cards.
 * createViewHolder builds a promo-style row whose inner list shows those backend vintages; the row
 * is titled with the user's first name when known and shows their avatar. After the band starts,
 * price availability and reviews are fetched before the shown event and success are reported.
 */
package app.market.sections;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import app.core.adapters.BandAdapterBase;
import app.api.ApiProvider;
import app.common.core.transform.ImageTransformation;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.analytics.MarketEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.ClassicWineBandAdapter;
import app.vintage.band.adapter.VintageBandAdapter;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.media.ImageUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecommendedMlSection extends AbstractBand {

    /**
     * Shared by every holder this class creates, for the avatar request.
     */
    public static com.squareup.picasso.Transformation thumbnailTransition = new ImageTransformation(5, -1);

    public int sectionIndex = 0;
    /** The recommended wines as the backend sent them, which the band's classic cards show. */
    public final List<VintageBackend> backendVintages = new ArrayList<>();

    public RecommendedMlSection(h.x.a.a context, FragmentActivity activity, FragmentManager session) {
        super(context);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Content is set once in createViewHolder, so binding only casts the holder.
        PromosSection.PromosViewHolder holder = (PromosSection.PromosViewHolder) viewHolder;
    }

    @Override
    public BandAdapterBase createAdapter() {
        // The row's list is given the classic adapter in createViewHolder, not this one; this is
        // the adapter that load2 marks with hasData and passes to titleFor.
        return new VintageBandAdapter(activity, "Recommended for you - ML", MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_RECOMMENDED_FOR_YOU_ML, session);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        PromosSection.PromosViewHolder holder = new PromosSection.PromosViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_promos, parent, false));
        // The classic adapter shares the backendVintages list, which load2 later refills; its
        // callback logs an "Open vintage" action with the band position.
        holder.list.setAdapter(new ClassicWineBandAdapter(activity, session, backendVintages, false, FeedSource.MARKET_RECOMMENDED_FOR_YOU_ML,
                () -> CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "Recommended for you - ML", "Action", "Open vintage", "Position of the band", position())));
        holder.list.setNestedScrollingEnabled(false);
        holder.list.setHasFixedSize(true);
        holder.list.addOnScrollListener(new TopListScrollListener(this, holder));
        holder.title.setText(activity.getString(R.string.recommended_for_you_title));
        holder.subtitle.setText(activity.getString(R.string.recommended_for_you_subtitle));
        // The fallback drawable shows until the avatar loads, and stays when there is no user or
        // no image URL, or when the load fails.
        holder.image.setImageResource(R.drawable.market_recommendations_fallback);
        String firstName = MainApplication.getPreferences().getString("pref_key_first_name", "");
        // An empty or missing first name keeps the generic title set above.
        if (!TextUtils.isEmpty(firstName)) {
            holder.title.setText(activity.getString(R.string.recommended_for_you_user_title, firstName));
        }
        User user = MainApplication.getCurrentUser();
        if (user != null) {
            String url = ImageUrls.forImageId(user.getImage_id());
            if (url != null) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(url);
                // fit and centerCrop scale the avatar to the image view's bounds without
                // distortion before the shared transformation runs.
                request.fit();
                request.centerCrop();
                request.error(R.drawable.market_recommendations_fallback);
                request.transform(thumbnailTransition);
                request.into(holder.image, null);
            }
        }
        return holder;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        synchronized (this) {
            canceled = false;
            this.callback = callback;
            // The band appears only when this remote flag is exactly 1.
            if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_ml_recommendations) != 1) {
                showError();
                return;
            }
            // Without a price range, both bounds are sent as null.
            PriceRange priceRange = BestOfStyleAdapter.getPriceRange();
            retrofit2.Response response = ApiProvider.getInstance().getApi().getUserRecommendations(CoreApplication.getCurrentUserId(), priceRange != null ? Float.valueOf(priceRange.defaults.minimum) : null, priceRange != null ? Float.valueOf(priceRange.defaults.maximum) : null, 20).execute();
            // Any non-2xx response or an empty recommendation list ends the load with an error.
            if (response.isSuccessful()) {
                List recommendations = (List) response.body();
                if (recommendations.size() > 0) {
                    List<Vintage> vintages = VintageHelper.toVintages(recommendations);
                    // backendVintages is the list the classic adapter holds, so it is changed only
                    // on the UI thread; the posted change may run after startBand below.
                    activity.runOnUiThread(() -> {
                        backendVintages.clear();
                        backendVintages.addAll(recommendations);
                    });
                    startBand(vintages, activity, session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_RECOMMENDED_FOR_YOU_ML);
                    List<Long> ids = new ArrayList<>(vintages.size());
                    for (Vintage v : vintages) {
                        ids.add(v.getId());
                    }
                    // Availability for every recommended id is loaded before hasData is set.
                    ActivityStore.loadPriceAvailability(ids);
                    adapter.hasData = true;
                    // Reviews for the same vintages load synchronously, so success is reported
                    // only after they arrive.
                    loadReviewsSync(vintages);
                    CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND,
                            "Band type", "Recommended for you - ML",
                            "Position of the band", position(),
                            "Layout", titleFor(adapter));
                    showSuccess();
                } else {
                    showError();
                }
            } else {
                showError();
            }
        }
    }

    public static String getSectionKey() {
        return "c1";
    }
}
