/*
 * Market band that lists discounted wines, either across the market or, when built with a merchant
 * id, for one merchant. load2 fetches the country manager for the stored country and state, then
 * searches offers within a price range and retries with a fallback range when the first search is
 * weak. The hits become a SearchResultsAdapter with per-vintage prices. onCreateViewHolder plugs
 * that adapter into the card's list and sets either the merchant title or the market-wide
 * subtitle, read-more dialog and show-all link, so load2 must finish first.
 */
package app.market.sections;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.CountryManager;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.Range;
import com.android.vivino.retrofit.VivinoGoRestInterface;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.MarketEvent;
import app.common.ErrorParser;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;
import app.market.ReadMoreDialogFragment;
import app.vintage.band.adapter.SearchResultsAdapter;
import retrofit2.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromosAdapter extends AbstractBand {
    /**
     * Null selects the market-wide layout, subtitle and show-all link. A value limits searches to
     * that merchant and switches to the merchant layout and title.
     */
    public final Long merchantId;
    public String countryCode;
    public SearchResultsAdapter dealsAdapter;
    /**
     * True only for the market-wide band, and only when the last search matched more than five
     * records.
     */
    public boolean showMore;
    public CountryManager countryManager;
    public FragmentActivity activity10;
    /**
     * Hold the bounds of the most recent explore call and are reused as the price filter of the
     * show-all screen.
     */
    public int minPrice;
    public int maxPrice;
    public int offset = 0;

    public PromosAdapter(h.x.a.a adapter, FragmentActivity activity10) {
        super(adapter);
        this.activity10 = activity10;
        merchantId = null;
    }

    public PromosAdapter(h.x.a.a adapter, FragmentActivity activity10, Long merchantId) {
        super(adapter);
        this.activity10 = activity10;
        this.merchantId = merchantId;
    }

    public static class PromosViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView wines;
        public TextView title, subtitle;
        public TextView showAll;
        public ImageView expertPicture;

        public PromosViewHolder(View itemView) {
            super(itemView);
            wines = itemView.findViewById(R.id.wines);
            title = itemView.findViewById(R.id.promos_title);
            subtitle = itemView.findViewById(R.id.promos_subtitle);
            expertPicture = itemView.findViewById(R.id.expert_picture);
            showAll = itemView.findViewById(R.id.show_all);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding does nothing beyond the cast; the card is filled when it is created.
        PromosViewHolder promosViewHolder = (PromosViewHolder) holder;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        PromosViewHolder promosViewHolder = new PromosViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(merchantId != null ? R.layout.item_market_promos_merchant : R.layout.item_market_promos, parent, false));
        // dealsAdapter is assigned by a successful load2, and the list shows whatever adapter is
        // set at the moment the card is created.
        promosViewHolder.wines.setAdapter(dealsAdapter);
        promosViewHolder.wines.setNestedScrollingEnabled(false);
        promosViewHolder.wines.setHasFixedSize(true);
        // The holder's list gets its own scroll listener and is also registered with the band
        // through addScrollListener.
        promosViewHolder.wines.addOnScrollListener(new MerchantsScrollListener(this, promosViewHolder));
        this.addScrollListener(promosViewHolder.wines);
        loadPrices(0, 1);

        if (merchantId != null) {
            // Merchant names come from the local database; if the merchant is not stored there,
            // the layout's title stays.
            Merchant merchant = DatabaseHelper.getMerchantDao().load(merchantId);
            if (merchant != null) {
                promosViewHolder.title.setText(activity10.getString(R.string.more_wines_from_merchant, merchant.getName()));
            }
        } else {
            // Without a country manager an empty string is formatted in, so the subtitle is still
            // set and stays clickable.
            promosViewHolder.subtitle.setText(
                    activity10.getString(
                            R.string.country_manager_short_description_and_read_more,
                            countryManager != null ? countryManager.short_description : ""
                    ));
            try {
                promosViewHolder.subtitle.setOnClickListener(v -> {
                    CoreApplication.instance.onTaskEvent(
                            MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, new Serializable[]{
                            "Band type", "Promo offers",
                            "Action", "Read more",
                            "Position of the band", position()});
                    // Any dialog already shown under the same tag is removed in the same
                    // transaction, so repeated taps do not stack dialogs. The transaction is also
                    // added to the back stack.
                    FragmentTransaction ft = activity10.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity10.getSupportFragmentManager().findFragmentByTag("ReadMoreDialogFragment");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack((String) null);

                    String description = activity10.getString(R.string.handpicked_soltator_offers);
                    String moreText = countryManager != null ? countryManager.long_description : "";
                    String cc = this.countryCode;
                    // Each expert detail falls back to null when the country manager, its user, or
                    // any step of the image path is missing.
                    Long userId = countryManager != null && countryManager.user != null ? countryManager.user.getId() : null;
                    String userAlias = countryManager != null && countryManager.user != null ? countryManager.user.getAlias() : null;
                    String userImage = countryManager != null && countryManager.user != null && countryManager.user.image != null && countryManager.user.image.variations != null && countryManager.user.image.variations.small_square != null ? countryManager.user.image.variations.small_square.toString() : null;
                    ReadMoreDialogFragment.newInstance(description, moreText, null, cc, userId, true, userAlias, userImage).show(ft, "ReadMoreDialogFragment");
                });
            } catch (Resources.NotFoundException ex) {
                Log.w("h.v.b.f.y.v", "NotFoundException: " + ex);
            }

            if (showMore) {
                // Opens the explore results for offers within the same price range that produced
                // this band.
                promosViewHolder.showAll.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClassName(activity10, "com.android.vivino.activities.ExploreResultsActivity");
                    intent.putExtra("offer", true);
                    intent.putExtra("price_min", Float.valueOf(minPrice));
                    intent.putExtra("price_max", Float.valueOf(maxPrice));
                    activity10.startActivity(intent);
                });
                promosViewHolder.showAll.setVisibility(View.VISIBLE);
            }
        }
        return promosViewHolder;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.offers;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        // Read again on each load, so the band follows the country preference as it is at load
        // time.
        this.countryCode = MainApplication.getPreferences().getString("pref_key_country", "");
        String region = Address.getStateCode(ApiProvider.getInstance().getPreferences().getString("pref_key_state", null), activity10);
        // Cleared up front, so a load that fails does not leave the previous manager behind.
        countryManager = null;
        if (countryCode != null) {
            Response<CountryManager> countryManagerResponse = ApiProvider.getInstance().getApi().getCountryManager(countryCode, countryCode, region).execute();
            if (countryManagerResponse.isSuccessful()) {
                countryManager = countryManagerResponse.body();
                if (countryManager != null) {
                    // The first attempt uses this range's defaults. If no range is available there
                    // is no first response, and the fallback search decides alone.
                    PriceRange priceRange = BestOfStyleAdapter.getPriceRange();
                    Response<ExploreResult> exploreResponse = null;

                    if (priceRange != null) {
                        Range range = priceRange.defaults;
                        exploreResponse = explore(range.minimum, range.maximum);
                    }

                    // Retry with the default price range when the first search found too few offers
                    PriceRange defaultPriceRange = ErrorParser.getPriceRange();
                    // A search counts as weak when it has no response, failed, has no body, or
                    // matched 3 records or fewer: 3 matches trigger a retry, 4 keep the first
                    // result. Without a fallback range the first response is kept as it is.
                    if ((exploreResponse == null || !exploreResponse.isSuccessful() || exploreResponse.body() == null || exploreResponse.body().records_matched <= 3)
                            && defaultPriceRange != null) {
                        buildPromoResult(exploreResponse);
                        Range range = defaultPriceRange.defaults;
                        // explore overwrites minPrice and maxPrice. For example, if a first range
                        // of 10 to 30 matched 2 records and the fallback is 5 to 50, show-all
                        // later opens 5 to 50.
                        exploreResponse = explore(range.minimum, range.maximum);
                    }
                    if (exploreResponse != null && exploreResponse.isSuccessful()) {
                        PromoResult promoResult = buildPromoResult(exploreResponse);
                        // Prices are keyed by vintage id. Vintages with no cached price are left
                        // out of the map but stay in the list.
                        LongSparseArray<PriceAvailabilityResponse.Price> prices = new LongSparseArray<>(10);
                        if (promoResult != null && promoResult.vintages != null && !promoResult.vintages.isEmpty()) {
                            List<Long> ids = new ArrayList<>();
                            for (Vintage vintage : promoResult.vintages) {
                                PriceAvailabilityResponse.Price price = promoResult.result.priceCache.priceFor(vintage.getId());
                                if (price != null) {
                                    ids.add(price.id);
                                    prices.put(vintage.getId(), price);
                                }
                            }
                            dealsAdapter = new SearchResultsAdapter(activity10, activity10.getSupportFragmentManager(), FeedSource.MARKET_DEALS);
                            dealsAdapter.analyticsBandLabel = "Promo offers";
                            showMore = merchantId == null && exploreResponse.body().records_matched > 5;
                            dealsAdapter.addVintages(promoResult.vintages);
                            dealsAdapter.hideReviews = true;
                            dealsAdapter.hidePrices = true;
                            dealsAdapter.listId = merchantId;
                            dealsAdapter.addPriceAvailabilities(prices);
                            if (exploreResponse.body().market != null) {
                                dealsAdapter.currency = exploreResponse.body().market.currency;
                            }
                            // Assigned only after the vintages, flags, prices and currency have
                            // been set on the adapter.
                            source = dealsAdapter;
                            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{
                                    "Band type", "Promo offers",
                                    "Position of the band", position()});
                            // Returns before the shared showError below, which every other path
                            // reaches, including an empty vintage list.
                            showSuccess();
                            return;
                        }
                    }
                }
            }
        }
        showError();
    }

    /**
     * Pairs the parsed explore result, whose price cache supplies the prices, with the vintages
     * converted from its backend entries.
     */
    public class PromoResult {
        public PromoResult(ActivityStore.Result result, List<Vintage> vintages) {
            this.result = result;
            this.vintages = vintages;
        }

        public final ActivityStore.Result result;
        public final List<Vintage> vintages;
    }

    /**
     * Returns null for a missing or failed response. Otherwise it parses the body, passing a flag
     * that is true only for the market-wide band, and converts the backend vintages.
     */
    public final PromoResult buildPromoResult(Response<ExploreResult> explore) {
        if (explore != null && explore.isSuccessful()) {
            ActivityStore.Result result = ActivityStore.parseExplore(explore.body(), merchantId == null);
            List<Vintage> vintages = VintageHelper.toVintages(result.backendVintages);
            return new PromoResult(result, vintages);
        }
        return null;
    }

    /**
     * Synchronous search within the given bounds, restricted to the merchant when one is set. The
     * bounds are recorded first, even if the request then throws.
     */
    public final Response<ExploreResult> explore(int minimum, int maximum) throws IOException {
        minPrice = minimum;
        maxPrice = maximum;
        VivinoGoRestInterface soltatorGoRestInterface = ApiProvider.getInstance().getApi();
        List<Long> list = null;
        if (merchantId != null) {
            list = Collections.singletonList(merchantId);
        }
        return soltatorGoRestInterface.explore(0, 5, null, null, null, null, null, null,
                list,
                null, null, null,
                (float) minimum, (float) maximum,
                ErrorParser.getCountryCode(), null, null, null, null, null, null, null, null, null, null, null, 0,
                PriceAvailabilityType.xdo, null, null, null, null, null, null, null
        ).execute();
    }

}
