package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.WineAdventure.Progress;
import com.android.vivino.jsonModels.WineAdventure.ProgressStatus;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.jsonModels.WineAdventure.UserAdventures;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;

import backend.BackendServer;
import retrofit2.Response;

/** Round trips through ApiProvider to the backend stand-in, one per family of calls the jobs make. */
@RunWith(RobolectricTestRunner.class)
public class ApiProviderTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void signIn() {
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
    }

    @Test
    public void purchaseOrderSettlesAfterOnePoll() throws Exception {
        PurchaseOrder first = ApiProvider.getInstance().getGoRestApi().getPurchaseOrder("700").execute().body();
        PurchaseOrder second = ApiProvider.getInstance().getGoRestApi().getPurchaseOrder("700").execute().body();
        assertEquals(PurchaseOrder.Status.PENDING, first.status);
        assertEquals(PurchaseOrder.Status.NEW, second.status);
        assertEquals(0, second.status.ordinal());
    }

    @Test
    public void storyTextIsSavedAndUnknownStoryIs404() throws Exception {
        Response<JsonObject> saved = ApiProvider.getInstance().getGoRestApi().updateStory(60L, "Second bottle").execute();
        Response<JsonObject> missing = ApiProvider.getInstance().getGoRestApi().updateStory(61L, "x").execute();
        assertEquals("Second bottle", saved.body().get("text").getAsString());
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.code());
    }

    @Test
    public void adventureProgressIsKeptForTheSignedInUser() throws Exception {
        Progress progress = new Progress();
        progress.status = ProgressStatus.STARTED;
        progress.completed_challenge_ids = new HashSet<>(Collections.singleton(111));
        UserAdventure updated = ApiProvider.getInstance().getApi().updateUserAdventure(1, progress).execute().body();
        UserAdventures mine = ApiProvider.getInstance().getApiService().getUserAdventures(1).execute().body();
        assertEquals(ProgressStatus.STARTED, updated.progress.status);
        assertEquals(1, mine.adventures.size());
        assertTrue(mine.adventures.get(0).progress.completed_challenge_ids.contains(111));
    }
}
