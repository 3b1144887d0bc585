/*
 * Sends requests through the Retrofit interfaces that ApiProvider returns to a BackendServer
 * started once for the class, with userId 1 set in preferences before each test. Each test chains
 * calls the way an app flow would: cart, then order, then order polling; label upload, then label
 * polls, then vintage details; wine add, then review, then style. Tests assert both response
 * bodies and the HTTP codes of refused requests. The server keeps its data across tests, so counts
 * that another test may change are read before and compared relatively.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.Place;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Payment;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.jsonModels.SocialNetwork;
import com.android.vivino.jsonModels.WineAdventure.Progress;
import com.android.vivino.jsonModels.WineAdventure.ProgressStatus;
import com.android.vivino.jsonModels.WineAdventure.UserAdventures;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.LabelScanBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.TopListInclude;
import com.android.vivino.retrofit.VivinoGoRestInterface;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/** Round trips through ApiProvider to the backend stand-in, one per family of calls the jobs make. */
@RunWith(RobolectricTestRunner.class)
public class ApiProviderTest {

    /**
     * Fetched again in signIn after the user id preference is written, so every test uses an
     * interface obtained with user 1 signed in.
     */
    private VivinoGoRestInterface api;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void signIn() {
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
        api = ApiProvider.getInstance().getGoRestApi();
    }

    @Test
    public void placedOrderIsPendingUntilPolledOnceAndNeedsPayment() throws Exception {
        CartBackend cart = api.addItemToCart(new PostCartBody(9000, null, 1000, 2), "us", null, "test").execute().body();
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new Shipping();
        order.shipping.address = new Address();
        // The order is first placed with shipping but no payment, which is expected to give 402.
        // The same body is then given a payment token and placed again, which is expected to
        // succeed.
        Response<PurchaseOrderFull> unpaid = api.placeOrder(cart.id, order).execute();
        order.payment = new Payment();
        order.payment.stripe_token = "tok_visa";
        PurchaseOrderFull placed = api.placeOrder(cart.id, order).execute().body();
        // After placement the cart reports purchase_order_id, which must equal the id of the order
        // the second placeOrder returned.
        long orderId = api.getCart(cart.id).execute().body().purchase_order_id;
        // The order is polled twice. The first poll must be PENDING, and the second is checked by
        // Status ordinal 0.
        PurchaseOrder first = api.getPurchaseOrder(String.valueOf(orderId)).execute().body();
        PurchaseOrder second = api.getPurchaseOrder(String.valueOf(orderId)).execute().body();
        assertEquals(402, unpaid.code());
        assertEquals(placed.id, orderId);
        assertEquals(PurchaseOrder.Status.PENDING, first.status);
        assertEquals(0, second.status.ordinal());
    }

    @Test
    public void storyTextIsSavedAndUnknownStoryIs404() throws Exception {
        // Story 60 is expected to exist and return the saved text; story 61 is expected to be
        // refused with 404.
        Response<JsonObject> saved = api.updateStory(60L, "Second bottle").execute();
        Response<JsonObject> missing = api.updateStory(61L, "x").execute();
        assertEquals("Second bottle", saved.body().get("text").getAsString());
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.code());
    }

    @Test
    public void adventureProgressIsKeptForTheSignedInUser() throws Exception {
        // Two separate updates, one carrying a status and one a completed challenge id. Reading
        // back must show both, so the second update may not wipe the status set by the first.
        api.updateUserAdventure(1, new Progress(ProgressStatus.STARTED)).execute();
        api.updateUserAdventure(1, new Progress(111)).execute();
        // Read through getApiService rather than the go-rest interface used for the updates.
        UserAdventures mine = ApiProvider.getInstance().getApiService().getUserAdventures(1).execute().body();
        assertEquals(ProgressStatus.STARTED, mine.adventures.get(0).progress.status);
        assertTrue(mine.adventures.get(0).progress.completed_challenge_ids.contains(111));
    }

    @Test
    public void ratingAWineStoresTheReviewAndCountsItInTheStyle() throws Exception {
        Place home = new Place();
        home.setName("Home");
        com.android.soltator.databasemanager.vivinomodels.Price paid = new com.android.soltator.databasemanager.vivinomodels.Price();
        paid.setAmount(27f);
        // Read before adding the wine because the server's data survives across tests, so the
        // assertion below checks an increase of one rather than a fixed count.
        int ratedBefore = api.getUserStyle(1, 1L).execute().body().getRatings_count();
        // The review is created on the id of the user vintage that addWine returned, with rating
        // 4.5 and note Smooth.
        UserVintageBackend added = api.addWine(1, 1001L, new AddWineBody(home, null, new Price(paid), "With friends")).execute().body();
        ReviewBackend created = api.createReview(added.getId(), 4.5f, "Smooth").execute().body();
        ReviewBackend read = api.getReview(created.getId()).execute().body();
        UserWineStyleBackend style = api.getUserStyle(1, 1L).execute().body();
        // Reading the user vintage back is expected to embed the created review, the vintage's
        // wine and the Home place sent with addWine.
        UserVintageBackend again = api.getUserVintage(added.getId(), true).execute().body();
        assertEquals("Smooth", read.getNote());
        assertEquals(4.5f, read.getRating(), 0.01);
        assertEquals(ratedBefore + 1, (int) style.getRatings_count());
        assertNotNull(style.rankings.country);
        assertEquals(created.getId(), again.review.getId());
        assertEquals("Reserva Tinto", again.vintage.wine.getName());
        assertEquals("Home", again.place.getName());
    }

    @Test
    public void uploadedLabelIsPendingOnceThenMatchedAndItsVintageLoads() throws Exception {
        // Uploads under the id p-1 a PNG read from a path relative to the working directory; a
        // missing file throws an IOException and fails the test.
        api.uploadLabel(RequestBody.create(MediaType.parse("text/plain"), "p-1"), MultipartBody.Part.createFormData("image", "label.jpg",
                RequestBody.create(MediaType.parse("image/png"), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/labels/1000.png"))))).execute();
        // The first poll of p-1 is expected to return 204 with no body; the second is expected to
        // return a completed, matched scan with a vintage id.
        Response<LabelScanBackend> pending = api.getLabel("p-1").execute();
        LabelScanBackend matched = api.getLabel("p-1").execute().body();
        VintageBackend vintage = api.getVintageDetails(String.valueOf(matched.getVintage_id()), true, TopListInclude.reference, false, null, null, null).execute().body();
        assertEquals(204, pending.code());
        assertEquals(UploadStatus.Completed, matched.getUpload_status());
        assertEquals(MatchStatus.Matched, matched.getMatch_status());
        assertNotNull(matched.image.variations.label_large);
        assertEquals("2015", vintage.getYear());
        // An unknown label id is expected to give 404.
        assertEquals(404, api.getLabel(999L).execute().code());
    }

    @Test
    public void exploreFindsPricedVintagesOfAMerchantInThePriceRange() throws Exception {
        // Most positional filters are null. The single-element list and the 20 to 30 pair are the
        // merchant and price filters the test name refers to, with us as the country code.
        ExploreResult result = ApiProvider.getInstance().getGoRestInterface().explore(0, 5, null, null, null, null, null, null,
                Collections.singletonList(500L), null, null, null, 20f, 30f, "us", null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, true, null, null, null).execute().body();
        // Two vintages are expected to match, priced in USD, with the first match's wine named
        // Reserva Tinto.
        assertEquals(2, result.records_matched);
        assertEquals("USD", result.market.currency.getCurrencyCode());
        assertEquals("Reserva Tinto", result.matches.get(0).vintage.wine.getName());
    }

    @Test
    public void socialFriendsCarryRelationshipAndTheirActivitiesCarryUserVintages() throws Exception {
        List<UserBackend> friends = api.getSocialFriends(SocialNetwork.facebook, "fb-1", "token").execute().body();
        List<ActivityItem> activities = api.getUserLatestActivities("2", 0, 20).execute().body();
        UserBackend ben = friends.get(0);
        assertEquals("Ben Hale", ben.getAlias());
        assertFalse(ben.relationship.getIs_followed_by_me());
        assertTrue(friends.get(1).relationship.getIs_followed_by_me());
        // Only a lower bound on the friend's ratings count is checked, not an exact number.
        assertTrue(ben.statistics.getRatings_count() >= 3);
        assertNotNull(ben.last_activity.occurred_at);
        // The first activity's object is cast to UserVintageBackend; any other kind fails the test
        // with a ClassCastException.
        assertEquals(Long.valueOf(1000), ((UserVintageBackend) activities.get(0).getObject()).getVintage_id());
        // The same friends call with an empty access token is expected to be refused with 401.
        assertEquals(401, api.getSocialFriends(SocialNetwork.facebook, "fb-1", "").execute().code());
    }

    @Test
    public void netPromoterPromptIsServed() throws Exception {
        assertNotNull(api.getNetPromoterPrompt().execute().body().question);
    }
}
