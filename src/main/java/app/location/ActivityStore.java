package app.location;

import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.Market;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import app.api.ApiProvider;
import app.common.CollectionHelper;
import app.db.DatabaseHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feed-side data requests.
 */
public class ActivityStore {

    /**
     * Asks the backend for the prices of the vintages in the user's country; the callback gets the
     * answer (null when the request failed). No request is made for an empty list.
     */
    public static void fetchPrices(List<Long> vintageIds, Consumer<PriceAvailabilityResponse> callback) {
        if (vintageIds.isEmpty()) {
            return;
        }
        ApiProvider.getApi().getPriceAvailability(vintageIds, ApiProvider.getCountryCode(), null)
                .enqueue(new retrofit2.Callback<PriceAvailabilityResponse>() {
                    @Override
                    public void onResponse(Call<PriceAvailabilityResponse> call, Response<PriceAvailabilityResponse> response) {
                        callback.accept(response.body());
                    }

                    @Override
                    public void onFailure(Call<PriceAvailabilityResponse> call, Throwable t) {
                        callback.accept(null);
                    }
                });
    }

    /** Price kinds a market band shows a wine for. */
    public static final Set<PriceAvailabilityType> availableTypes = EnumSet.allOf(PriceAvailabilityType.class);
    /** Price kinds the app sells itself (a buy button); ppc prices only link to an online shop. */
    public static final Set<PriceAvailabilityType> buyableTypes = EnumSet.of(PriceAvailabilityType.vc, PriceAvailabilityType.xdo);

    /**
     * Asks the backend, on the calling thread, for the prices of the vintages in the user's
     * country and state and stores each vintage's price availability (the cards read them); null
     * when the request failed.
     */
    public static PriceAvailabilityResponse fetchPriceAvailability(List<Long> vintageIds) {
        try {
            Response<PriceAvailabilityResponse> response = ApiProvider.getApi().getPriceAvailability(vintageIds,
                    ApiProvider.getCountryCode(), CollectionHelper.getString("pref_key_state", null)).execute();
            if (response.isSuccessful()) {
                storePriceAvailabilities(response.body());
            }
            return response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores a vintage's price availability (keyed by the vintage id) with its market price and its
     * median price (keyed by the vintage id too); a vintage with no price keeps an availability
     * without one.
     */
    public static void storePriceAvailability(Long vintageId, PriceAvailabilityBackend backend, Market market) {
        PriceAvailability availability = new PriceAvailability();
        availability.setId(vintageId);
        availability.setCurrency(market == null || market.currency == null ? null : market.currency.getCurrencyCode());
        if (backend != null && backend.price != null) {
            MarketPrice price = new MarketPrice();
            price.setId(backend.price.id);
            price.setAmount(backend.price.amount);
            price.setType(backend.price.type);
            price.setDiscounted_from(backend.price.discounted_from);
            DatabaseHelper.getMarketPriceDao().insertOrReplace(price);
            availability.setMarket_price_id(price.getId());
        }
        if (backend != null && backend.median != null) {
            backend.median.setId(vintageId);
            DatabaseHelper.getMedianDao().insertOrReplace(backend.median);
            availability.setMedian_id(vintageId);
        }
        DatabaseHelper.getPriceAvailabilityDao().insertOrReplace(availability);
    }

    /** Vintages the market has shown the user. */
    public static final Set<Long> seenVintageIds = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Vintages of the latest friend-activity suggestion (FetchSocialSuggestionsJob). */
    public static final List<Long> activityIds = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Keeps the vintages of a friend-activity suggestion in place of the previous ones. */
    public static void saveActivityIds(List<Long> vintageIds) {
        activityIds.clear();
        activityIds.addAll(vintageIds);
    }

    /** The price a band shows for a vintage; 0 when it has none. */
    public static float getMedianPrice(PriceAvailabilityBackend availability) {
        return availability == null || availability.price == null ? 0f : availability.price.amount;
    }

    /** The market price amount of a stored availability; 0 when it has none. */
    public static float getPriceAmount(PriceAvailability availability) {
        MarketPrice price = availability == null ? null : availability.getMarketPrice();
        return price == null || price.getAmount() == null ? 0f : price.getAmount();
    }

    /** Remembers that the market showed these vintages. */
    public static void markSeen(List<Long> vintageIds) {
        seenVintageIds.addAll(vintageIds);
    }

    /** Same as fetchPriceAvailability: the prices of the vintages, asked on the calling thread. */
    public static PriceAvailabilityResponse loadPriceAvailability(List<Long> vintageIds) {
        return fetchPriceAvailability(vintageIds);
    }

    /** Hears the prices that loadPriceAvailability(ids, callback) asked for. */
    public interface Callback {
        /** The answer (null when the request failed), after its prices were stored. */
        void onPriceAvailability(PriceAvailabilityResponse response);
    }

    /**
     * Asks for the vintages' prices without blocking, stores each vintage's price availability,
     * then tells the callback (on the main thread); an empty list answers null at once.
     */
    public static void loadPriceAvailability(List<Long> vintageIds, Callback callback) {
        if (vintageIds.isEmpty()) {
            callback.onPriceAvailability(null);
            return;
        }
        fetchPrices(vintageIds, response -> {
            storePriceAvailabilities(response);
            callback.onPriceAvailability(response);
        });
    }

    /** Stores the price availability of each vintage of the answer (none for no answer). */
    private static void storePriceAvailabilities(PriceAvailabilityResponse response) {
        if (response != null && response.vintages != null) {
            for (java.util.Map.Entry<Long, PriceAvailabilityBackend> entry : response.vintages.entrySet()) {
                storePriceAvailability(entry.getKey(), entry.getValue(), response.market);
            }
        }
    }

    /** Remembers the vintages an explore search found as shown by the market, when asked to. */
    public static void storeExploreResult(ExploreResult result, boolean seen) {
        if (seen && result != null && result.matches != null) {
            List<Long> ids = new java.util.ArrayList<>();
            for (com.android.vivino.restmanager.vivinomodels.MatchBackend match : result.matches) {
                ids.add(match.vintage.getId());
            }
            markSeen(ids);
        }
    }

    /** The vintages of an explore result and the price each match came with. */
    public static class Result {
        public final List<com.android.vivino.restmanager.vivinomodels.VintageBackend> backendVintages = new java.util.ArrayList<>();
        public final PriceCache priceCache = new PriceCache();
    }

    /** Prices of an explore result's matches, by vintage id. */
    public static class PriceCache {
        public final java.util.Map<Long, PriceAvailabilityResponse.Price> prices = new java.util.HashMap<>();

        /** The price the vintage's match came with; null when it had none. */
        public PriceAvailabilityResponse.Price priceFor(long vintageId) {
            return prices.get(vintageId);
        }
    }

    /**
     * Takes an explore result's vintages (in match order) and their prices; a market-wide search
     * also marks them seen (storeExploreResult).
     */
    public static Result parseExplore(ExploreResult result, boolean marketWide) {
        Result parsed = new Result();
        if (result != null && result.matches != null) {
            for (com.android.vivino.restmanager.vivinomodels.MatchBackend match : result.matches) {
                parsed.backendVintages.add(match.vintage);
                if (match.price != null) {
                    parsed.priceCache.prices.put(match.vintage.getId(), match.price);
                }
            }
        }
        storeExploreResult(result, marketWide);
        return parsed;
    }

    /** How buyable a vintage is: its price when the market sells it at one, else 0. */
    public static float availabilityScore(PriceAvailabilityBackend availability) {
        return availability == null || availability.price == null || !buyableTypes.contains(availability.price.type) ? 0f : availability.price.amount;
    }

    /** What an explore search found beyond its wines: how many match in all, and the market. */
    public static class ExploreFilters {
        public final int recordsMatched;
        public final Market market;

        public ExploreFilters(int recordsMatched, Market market) {
            this.recordsMatched = recordsMatched;
            this.market = market;
        }
    }

    /** The filters of an explore result; the market only for a search not bound to one wine. */
    public static ExploreFilters buildFilters(ExploreResult result, boolean withMarket) {
        return new ExploreFilters(result.records_matched, withMarket ? result.market : null);
    }
    /**
     * The vintage's stored market price as the cards show it ("$24.50"); throws when no price
     * availability with a price is stored for it.
     */
    public static String getAveragePriceText(com.android.soltator.databasemanager.vivinomodels.Vintage vintage) throws app.errors.MissingVintageException {
        PriceAvailability availability = vintage.getPriceAvailability();
        if (availability == null || availability.getMarketPrice() == null || availability.getMarketPrice().getAmount() == null || availability.getCurrency() == null) {
            throw new app.errors.MissingVintageException(vintage.getId());
        }
        return com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(availability.getMarketPrice().getAmount(),
                java.util.Currency.getInstance(availability.getCurrency()), com.android.vivino.MainApplication.locale);
    }

    /** The wishlist control is hidden when nobody is signed in (a wishlist belongs to a user). */
    public static boolean shouldHideWishlist(com.android.soltator.databasemanager.vivinomodels.Vintage vintage) {
        return !app.common.ErrorParser.isLoggedIn();
    }
}
