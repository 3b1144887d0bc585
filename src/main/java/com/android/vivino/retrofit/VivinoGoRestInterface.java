package com.android.vivino.retrofit;

import android.net.Uri;

import com.android.vivino.jsonModels.NetPromoterPrompt;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.VerifyAddressResponse;
import com.android.vivino.jsonModels.WineAdventure.Adventure;
import com.android.vivino.jsonModels.WineAdventure.Progress;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.jsonModels.WineAdventure.UserAdventures;
import com.android.vivino.requestbodies.AddPriceUserVintageBody;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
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

    @GET("users/{user_id}/purchase_orders")
    Call<ArrayList<PurchaseOrder>> getPurchaseOrders(@Path("user_id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    @DELETE("carts/{id}")
    Call<Void> deleteCart(@Path("id") long id);

    @POST("addresses/_verify")
    Call<VerifyAddressResponse> verifyAddress(@Body Map<String, String> address);

    // Users

    @GET("net_promoter_prompt")
    Call<NetPromoterPrompt> getNetPromoterPrompt();

    @GET("users/{user_id}/wine_styles/_recommended")
    Call<List<Integer>> getUsersWineStylesRecommendation(@Path("user_id") long userId);

    // User vintages, reviews, stories

    @PUT("user_vintages/{id}/price")
    Call<Void> addPriceUserVintage(@Path("id") Long userVintageId, @Body AddPriceUserVintageBody body);

    @FormUrlEncoded
    @PUT("stories/{id}")
    Call<JsonObject> updateStory(@Path("id") Long id, @Field("text") String text);

    // Adventures

    @GET("users/{user_id}/adventures/_available")
    Call<UserAdventures> getAvailableUserAdventures(@Path("user_id") long userId);

    @GET("users/{user_id}/adventures")
    Call<UserAdventures> getUserAdventures(@Path("user_id") long userId);

    @GET
    Call<Adventure> getAdventure(@Url Uri adventureDetails);

    @PUT("adventures/{id}/progress")
    Call<UserAdventure> updateUserAdventure(@Path("id") long adventureId, @Body Progress progress);
}
