/*
 * Declares the backend calls for Retrofit: each method's annotations give the HTTP verb and a path
 * relative to the client's base URL, and its parameters fill path slots, the query string, form
 * fields, multipart parts or a JSON body. Calling a method sends nothing; the returned Call runs
 * once, when executed or enqueued, and its answer is parsed into the declared type. Cart work
 * chains by cart id: a CartBackend from addItemToCart or getCarts gives the id that getCart,
 * getShippingOptions, updateCart, placeOrder and deleteCart take.
 */
package com.android.vivino.retrofit;

import android.net.Uri;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.vivinomodels.DrinkingWindow;
import com.android.soltator.databasemanager.vivinomodels.Place;
import com.android.soltator.databasemanager.vivinomodels.PremiumSubscription;
import com.android.soltator.databasemanager.vivinomodels.Winery;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.AuthToken;
import com.android.vivino.jsonModels.CountryManager;
import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.NetPromoterPrompt;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.jsonModels.SocialNetwork;
import com.android.vivino.jsonModels.SuperCardResponse;
import com.android.vivino.jsonModels.VerifyAddressResponse;
import com.android.vivino.jsonModels.WineAdventure.Adventure;
import com.android.vivino.jsonModels.WineAdventure.Progress;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.jsonModels.WineAdventure.UserAdventures;
import com.android.vivino.requestbodies.AddPriceUserVintageBody;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.jsonModels.MixedCases;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.LabelScanBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.OptionBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.google.gson.JsonObject;
import com.soltator.android.models.MarketEditorial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's REST interface. The signed-in user is sent in a header by ApiProvider; paths that
 * name a user act on that user.
 */
public interface VivinoGoRestInterface {

    /** Carts are served by this same interface: ApiProvider answers this with the client itself. */
    VivinoGoRestInterface getCartService();

    // Orders and carts

    @GET("purchase_orders/{id}")
    Call<PurchaseOrder> getPurchaseOrder(@Path("id") String id);

    /**
     * Pages by page number and page size, unlike most list calls here, which take a start offset
     * and a limit; passing an offset as the page would skip whole pages.
     */
    @GET("users/{user_id}/purchase_orders")
    Call<ArrayList<PurchaseOrder>> getPurchaseOrders(@Path("user_id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    @GET("carts/{id}")
    Call<CartBackend> getCart(@Path("id") long id);

    /** The user's open carts. */
    @GET("users/{id}/carts")
    Call<List<CartBackend>> getCarts(@Path("id") long userId);

    /**
     * Sends all six PutCartBody fields at once; the option id picked from getShippingOptions goes
     * in shipping_option_id, which matters when the cart reports isShippingOptionRequired.
     */
    @PUT("carts/{id}")
    Call<CartBackend> updateCart(@Path("id") long id, @Body PutCartBody body);

    /**
     * The body says which price and how many bottles, while destination and source travel as query
     * values; a null country, state or source is left out of the URL, as Retrofit does for any
     * null query value.
     */
    @POST("carts/items")
    Call<CartBackend> addItemToCart(@Body PostCartBody body, @Query("country_code") String country, @Query("state") String state, @Query("source") String source);

    /**
     * Deletes the whole cart; Call<Void> means a success carries no body to read.
     */
    @DELETE("carts/{id}")
    Call<Void> deleteCart(@Path("id") long id);

    /**
     * An option's id from this list is what updateCart expects in PutCartBody.shipping_option_id.
     */
    @GET("carts/{id}/shipping_options")
    Call<List<OptionBackend>> getShippingOptions(@Path("id") long cartId);

    /** Places the order of a cart; its payment is pending until the order is polled. */
    @POST("carts/{id}/purchase_orders")
    Call<PurchaseOrderFull> placeOrder(@Path("id") long cartId, @Body PurchaseOrderBody order);

    /** The shipping and billing details of the user's last order. */
    @GET("users/{user_id}/purchase_order_prefill")
    Call<PurchaseOrderPreFill> getPurchaseOrderPreFill(@Path("user_id") long userId);

    /**
     * The map is serialized as one JSON object of string pairs, so its key names come entirely
     * from the caller.
     */
    @POST("addresses/_verify")
    Call<VerifyAddressResponse> verifyAddress(@Body Map<String, String> address);

    // Users

    @GET("users/{id}")
    Call<UserBackend> getUser(@Path("id") String id);

    /**
     * Same endpoint as getUser and the overload below; this one puts a numeric id in the path and
     * sends both flags as true or false query values.
     */
    @GET("users/{id}")
    Call<UserBackend> getUserInfo(@Path("id") long id, @Query("include_statistics") boolean statistics, @Query("include_relationship") boolean relationship);

    /**
     * Java picks this overload for a String, so a user known only by SEO name reaches the same
     * path; id and name both end up as text in the URL.
     */
    @GET("users/{id}")
    Call<UserBackend> getUserInfo(@Path("id") String seoName, @Query("include_statistics") boolean statistics, @Query("include_relationship") boolean relationship);

    /** Follows a user; a user who shows activity only to followers gets a follow request. */
    @POST("users/{id}/followers")
    Call<UserBackend> followUser(@Path("id") long userId);

    /** Stops following a user, or withdraws the request. */
    @DELETE("users/{id}/followers")
    Call<UserBackend> unfollowUser(@Path("id") long userId);

    /**
     * The JsonObject is sent verbatim as the body, so only the keys the caller put in it are sent,
     * and nothing here checks their names.
     */
    @PUT("users/{id}/settings")
    Call<UserBackend> updateUserSettings(@Path("id") long userId, @Body JsonObject settings);

    /** Trades a sign-in (a Google or Facebook token and account id, or an email and password) for its user. */
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<AuthToken> getToken(@Field("grant_type") String grantType, @Field("token") String token,
                             @Field("username") String username, @Field("password") String password);

    /**
     * Offset paging by start and limit; of the two follow lists, only this one can ask for each
     * user's relationship to the signed-in user.
     */
    @GET("users/{id}/following")
    Call<List<UserBackend>> getFollowing(@Path("id") long userId, @Query("start") int start, @Query("limit") int limit, @Query("include_relationship") boolean relationship);

    @GET("users/{id}/followers")
    Call<List<UserBackend>> getFollowers(@Path("id") long userId, @Query("start") int start, @Query("limit") int limit);

    /**
     * The network goes into the path as its toString() text, which for an enum is the constant
     * name unless overridden; the social id and token go in the query.
     */
    @GET("social/{network}/friends")
    Call<List<UserBackend>> getSocialFriends(@Path("network") SocialNetwork network, @Query("user_id") String socialUserId, @Query("access_token") String accessToken);

    /**
     * The id is a boxed Long; Retrofit refuses a null path value with an IllegalArgumentException
     * before any request is sent.
     */
    @GET("users/{id}/subscriptions")
    Call<PremiumSubscription> getSubscriptions(@Path("id") Long userId);

    /**
     * Both ids sit in the path, so a null styleId fails the same way as in getSubscriptions.
     */
    @GET("users/{user_id}/wine_styles/{style_id}")
    Call<UserWineStyleBackend> getUserStyle(@Path("user_id") long userId, @Path("style_id") Long styleId);

    /**
     * The market country is a path segment while the shipping country and state are query values,
     * either of which may be left out as null.
     */
    @GET("country_managers/{country}")
    Call<CountryManager> getCountryManager(@Path("country") String country, @Query("shipping_country") String shippingCountry, @Query("state") String state);

    @GET("net_promoter_prompt")
    Call<NetPromoterPrompt> getNetPromoterPrompt();

    /**
     * Answers bare integers rather than style objects, so callers must look the styles up
     * themselves.
     */
    @GET("users/{user_id}/wine_styles/_recommended")
    Call<List<Integer>> getUsersWineStylesRecommendation(@Path("user_id") long userId);

    // Activities

    @GET("activities")
    Call<List<ActivityItem>> getActivities(@Query("start_id") long startId, @Query("limit") int limit);

    /**
     * Takes the user as text, unlike most user calls here, which take a long; pages by start and
     * limit.
     */
    @GET("users/{id}/activities")
    Call<List<ActivityItem>> getUserLatestActivities(@Path("id") String userId, @Query("start") int start, @Query("limit") int limit);

    /**
     * Narrows getUserLatestActivities to ratings; a null wineStyleId drops the style filter from
     * the query.
     */
    @GET("users/{id}/activities/_ratings")
    Call<List<ActivityItem>> getRatingActivities(@Path("id") String userId, @Query("start") int start, @Query("limit") int limit, @Query("wine_style_id") Long wineStyleId);

    // User vintages, reviews, stories

    @POST("users/{user_id}/vintages/{vintage_id}")
    Call<UserVintageBackend> addWine(@Path("user_id") long userId, @Path("vintage_id") Long vintageId, @Body AddWineBody body);

    @GET("user_vintages/{id}")
    Call<UserVintageBackend> getUserVintage(@Path("id") Long id, @Query("include_vintage") boolean includeVintage);

    /**
     * Sent as a form; the float rating is written with its toString(), for example 3.5f as 3.5,
     * and a null note is left out of the form.
     */
    @FormUrlEncoded
    @POST("user_vintages/{id}/reviews")
    Call<ReviewBackend> createReview(@Path("id") Long userVintageId, @Field("rating") float rating, @Field("note") String note);

    @GET("reviews/{id}")
    Call<ReviewBackend> getReview(@Path("id") Long id);

    /**
     * Offset paging over the user's wines: with start 0 and limit 20, the next page starts at 20.
     */
    @GET("users/{id}/user_vintages")
    Call<List<UserVintageBackend>> getUserVintages(@Path("id") long userId, @Query("start") int start, @Query("limit") int limit);

    /**
     * Form-encoded; a null note is omitted from the form rather than sent as empty text.
     */
    @FormUrlEncoded
    @PUT("user_vintages/{id}/personal_note")
    Call<UserVintageBackend> updatePersonalNote(@Path("id") Long userVintageId, @Field("personal_note") String note);

    /**
     * The whole Place is serialized as the JSON body.
     */
    @PUT("user_vintages/{id}/place")
    Call<UserVintageBackend> updatePlace(@Path("id") Long userVintageId, @Body Place place);

    @PUT("user_vintages/{id}/drinking_window")
    Call<UserVintageBackend> updateDrinkingWindow(@Path("id") Long userVintageId, @Body DrinkingWindow drinkingWindow);

    /**
     * The body nests the price under a price key, as AddPriceUserVintageBody holds it; success
     * returns no body.
     */
    @PUT("user_vintages/{id}/price")
    Call<Void> addPriceUserVintage(@Path("id") Long userVintageId, @Body AddPriceUserVintageBody body);

    /** Posts a story of the signed-in user from a picture; its text follows with updateStory. */
    @Multipart
    @POST("stories")
    Call<JsonObject> createStory(@Part MultipartBody.Part image);

    /**
     * The id is the story's, which the caller has to read from the raw JsonObject that createStory
     * answers, since no typed model is used.
     */
    @FormUrlEncoded
    @PUT("stories/{id}")
    Call<JsonObject> updateStory(@Path("id") Long id, @Field("text") String text);

    // Wines, prices, reviews

    @GET("vintages/{id}")
    Call<VintageBackend> getVintageDetails(@Path("id") String id, @Query("include_prices") boolean prices, @Query("include_top_lists") TopListInclude topLists,
                                           @Query("include_reviews") boolean reviews, @Query("language") String language, @Query("currency_code") String currency,
                                           @Query("state") String state);

    /** Uploads a label photo; the scan is matched while the app polls it. */
    @Multipart
    @POST("label_scans")
    Call<LabelScanBackend> uploadLabel(@Part("processing_id") RequestBody processingId, @Part MultipartBody.Part image);

    @GET("wineries/{id}")
    Call<Winery> getWinery(@Path("id") Long id);

    /**
     * Polls by the processing id sent with uploadLabel; getLabel is overloaded by argument type,
     * so a String comes here.
     */
    @GET("label_scans/processing/{processing_id}")
    Call<LabelScanBackend> getLabel(@Path("processing_id") String processingId);

    /**
     * A Long argument picks this overload and reads a scan by its own id.
     */
    @GET("label_scans/{id}")
    Call<LabelScanBackend> getLabel(@Path("id") Long id);

    /**
     * Searches vintages. Positions 13 and 14 bound the price, 15 and 16 are the market, 27 the
     * least discount in percent, 28 the kind of price and 32 asks for vintages with a price only.
     */
    @GET("vintages/_explore")
    Call<ExploreResult> explore(@Query("page") int page, @Query("per_page") int perPage,
                                @Query("wine_style_ids") List<Long> wineStyleIds, @Query("wine_type_ids") List<Integer> wineTypeIds,
                                @Query("country_codes") List<String> countryCodes, @Query("grape_ids") List<Long> grapeIds,
                                @Query("food_ids") List<Long> foodIds, @Query("winery_ids") List<Long> wineryIds,
                                @Query("merchant_ids") List<Long> merchantIds, @Query("min_rating") Float minRating,
                                @Query("min_ratings_count") Integer minRatingsCount, @Query("year") String year,
                                @Query("price_range_min") Float priceMin, @Query("price_range_max") Float priceMax,
                                @Query("country_code") String countryCode, @Query("state") String state,
                                @Query("currency_code") String currencyCode, @Query("order_by") String orderBy,
                                @Query("order") String order, @Query("language") String language,
                                @Query("wine_ids") List<Long> wineIds, @Query("exclude_vintage_ids") List<Long> excludeVintageIds,
                                @Query("min_year") Integer minYear, @Query("max_year") Integer maxYear,
                                @Query("organic") Boolean organic, @Query("natural") Boolean natural,
                                @Query("discount_min") Integer discountMin, @Query("price_type") PriceAvailabilityType priceType,
                                @Query("merchant_type") String merchantType, @Query("ship_to") String shipTo,
                                @Query("wine_list_id") Long wineListId, @Query("price_available") Boolean priceAvailable,
                                @Query("user_id") Long userId, @Query("region_ids") List<Long> regionIds,
                                @Query("vintage_ids") List<Long> vintageIds);

    /** Runs an explore search whose query is already in the URL (a market deep link). */
    @GET
    Call<ExploreResult> explore(@Url String url, @Query("per_page") int perPage);

    /**
     * Each id becomes its own vintage_ids query pair, as Retrofit repeats a List; the answer maps
     * each vintage id to its price and median.
     */
    @GET("prices/_availability")
    Call<PriceAvailabilityResponse> getPriceAvailability(@Query("vintage_ids") List<Long> vintageIds, @Query("country_code") String country, @Query("state") String state);

    /**
     * Both ids sit in the path; the answer is a UserVintageBackend rather than a bare success.
     */
    @PUT("users/{user_id}/wishlist/{vintage_id}")
    Call<UserVintageBackend> addToWishlist(@Path("user_id") long userId, @Path("vintage_id") long vintageId);

    /**
     * Mirrors addToWishlist on the same path with DELETE; no body comes back.
     */
    @DELETE("users/{user_id}/wishlist/{vintage_id}")
    Call<Void> removeFromWishlist(@Path("user_id") long userId, @Path("vintage_id") long vintageId);

    @GET("market/editorial")
    Call<MarketEditorial> getMarketEditorial(@Query("country_code") String country);

    /** Subscribes an email address to the offers of the country; source is the row that asked. */
    @POST("offer_subscriptions")
    Call<Void> subscribeToOffers(@Query("email") String email, @Query("source") String source, @Query("country_code") String country);

    /** Vintages of the same style, the best rated first; with priced, only those with a price. */
    @GET("vintages/{id}/similar")
    Call<List<VintageBackend>> getSimilarVintages(@Path("id") Long vintageId, @Query("limit") int limit, @Query("priced") boolean priced);

    /** Every vintage of the wine of a vintage, the newest first, with the merchant prices in the market. */
    @GET("vintages/{id}/merchant_prices")
    Call<List<MerchantCheckoutPricesAndAvailability>> getMerchantPrices(@Path("id") long vintageId, @Query("country_code") String country);

    /**
     * Null price bounds are left out of the query; limit, a primitive, is always sent.
     */
    @GET("users/{id}/recommendations")
    Call<List<VintageBackend>> getUserRecommendations(@Path("id") long userId, @Query("price_range_min") Float priceMin, @Query("price_range_max") Float priceMax, @Query("limit") int limit);

    /**
     * Each of the three boxed filters is optional: a null one is left out of the query.
     */
    @GET("users/{id}/mixed_cases")
    Call<MixedCases> getUserMixedCases(@Path("id") long userId, @Query("wine_style_id") Long wineStyleId, @Query("max_case_price") Float maxCasePrice, @Query("min_bottle_price") Float minBottlePrice);

    /**
     * Offset paging by start; priceIds, when given, becomes repeated price_ids pairs, and a null
     * list is left out.
     */
    @GET("deals")
    Call<List<DealResponse>> getDeals(@Query("country_code") String country, @Query("shipping_country") String shippingCountry, @Query("state") String state, @Query("start") int start, @Query("price_ids") List<Long> priceIds);

    /** Likes the activity as the signed-in user; answers its statistics. */
    @POST("activities/{id}/likes")
    Call<com.android.soltator.databasemanager.vivinomodels.ActivityStatistics> likeActivity(@Path("id") long activityId);

    /**
     * Unlike getPriceAvailability, the ids arrive as one ready-made String, so the caller must
     * join them itself; the answer groups reviews under each vintage id.
     */
    @GET("reviews/_by_vintages")
    Call<Map<Long, List<ReviewBackend>>> getReviewsForVintages(@Query("vintage_ids") String vintageIds);

    /**
     * Pages by page number; a null year leaves year out of the query.
     */
    @GET("wines/{id}/reviews/_helpful")
    Call<List<ReviewBackend>> getHelpfulCommunityWineReviews(@Path("id") long wineId, @Query("year") Integer year, @Query("page") int page);

    @GET("super_cards")
    Call<SuperCardResponse> getSuperCards();

    /**
     * include_items is always sent as true or false; country and state give the market, and a null
     * one is left out.
     */
    @GET("users/{id}/top_lists")
    Call<List<TopListBackend>> getTopLists(@Path("id") long userId, @Query("type") String type, @Query("country_code") String country, @Query("state") String state, @Query("include_items") boolean items);

    @GET("top_lists/{id}")
    Call<TopListBackend> getTopList(@Path("id") String id);

    /**
     * Searches merchants by name with offset paging; a null name leaves the name filter out.
     */
    @GET("merchants")
    Call<List<MerchantBackend>> getMerchants(@Query("name") String name, @Query("start") int start, @Query("limit") int limit, @Query("country_code") String country, @Query("state") String state);

    // Adventures

    @GET("users/{user_id}/adventures/_available")
    Call<UserAdventures> getAvailableUserAdventures(@Path("user_id") long userId);

    /**
     * Same answer type as getAvailableUserAdventures, so one model parses both lists.
     */
    @GET("users/{user_id}/adventures")
    Call<UserAdventures> getUserAdventures(@Path("user_id") long userId);

    @GET
    Call<Adventure> getAdventure(@Url Uri adventureDetails);

    /**
     * The Progress carries either a status or one completed challenge id, depending on the
     * constructor used, and the other field stays null.
     */
    @PUT("adventures/{id}/progress")
    Call<UserAdventure> updateUserAdventure(@Path("id") long adventureId, @Body Progress progress);
}
