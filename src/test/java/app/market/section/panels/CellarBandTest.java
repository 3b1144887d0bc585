/*
 * Checks that the market tab's cellar band finds a style whose cellar count has run low and lists
 * vintages of that style to buy. The test seeds the shared backend and the local database with one
 * style, one wine and one owned vintage. It then clicks the cellar buttons on a wine-list card and
 * the wishlist button on a top list, launches the main activity and takes the band from the market
 * fragment's adapter. The three helper test objects supply these steps, and all three are closed
 * after each test.
 */
package app.market.section.panels;

import static org.junit.Assert.assertEquals;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.MainApplication;
import com.android.vivino.fragments.BaseWineListFragmentTest;
import com.google.gson.JsonObject;
import com.soltator.android.activities.MainActivity;
import com.soltator.android.marketsection.MarketSectionFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.db.DatabaseHelper;
import app.galmenia.GalmeNiaViewHolder;
import app.toplist.TopListActivityTest;
import app.usp.UspActivity;

/** The market tab's cellar band: the style the user is running out of, with wines of it to buy. */
@RunWith(RobolectricTestRunner.class)
public class CellarBandTest {
    /**
     * Helper test instances used for their setup and screens: stock gives the merchant stock and
     * the list of started activities, wines opens the wine-list cards, and topList opens top-list
     * entries.
     */
    final CartPanelsTest stock = new CartPanelsTest();
    final BaseWineListFragmentTest wines = new BaseWineListFragmentTest();
    final TopListActivityTest topList = new TopListActivityTest();

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend is started through CartPanelsTest, so this class edits the same store that
        // CartPanelsTest.backend exposes.
        CartPanelsTest.startBackend();
    }

    @After
    public void unstock() {
        stock.tearDown();
        wines.close();
        topList.close();
    }

    @Test
    public void aStyleNearlyDrunkUpIsOfferedAgain() throws Exception {
        // The backend sells four more vintages of wine 10 (style 1), six with 1000 and 1001.
        stock.stockMerchant(1100, 10L, 4);
        // Signs in user 1 in the us and marks the UspActivity screen as seen; commit writes
        // synchronously, so the screens opened later read these values.
        MainApplication.getPreferences().edit().putLong("userId", 1L).putString("pref_key_country", "us").putBoolean(UspActivity.PREF_SEEN, true).commit();
        WineStyle style = new WineStyle();
        style.id = 1L;
        style.name = "Spanish Rioja Red";
        DatabaseHelper.getWineStyleDao().insertOrReplace(style);
        Wine wine = new Wine();
        wine.setId(10L);
        wine.style_id = 1L;
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.setId(1000L);
        vintage.setWine_id(10L);
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        JsonObject saved = new JsonObject();
        saved.addProperty("user_id", 1L);
        saved.addProperty("vintage_id", 1000L);
        UserVintage own = new UserVintage();
        // The user vintage is first created on the backend, and its returned id is given to the
        // local row, so both copies share one id, user and vintage.
        own.id = CartPanelsTest.backend.store.put("user_vintages", saved).get("id").getAsLong();
        own.user_id = 1L;
        own.vintage_id = 1000L;
        DatabaseHelper.getUserVintageDao().insert(own);
        // On the wine's card in the user's wine list: four bottles into the cellar, two drunk.
        GalmeNiaViewHolder card = wines.card(0);
        // The card's toggle is clicked once before the cellar buttons are used.
        card.toggleButton.performClick();
        // With i from 0 to 3 the add button is clicked and with i 4 and 5 the remove button, so
        // the net cellar count is 4 - 2 = 2, which is what the assertion after the wishlist tap
        // expects.
        for (int i = 0; i < 6; i++) {
            (i < 4 ? card.cellarAddButton : card.cellarRemoveButton).performClick();
        }
        // Wishlisting the wine from the "Best reds under 30" top list keeps its cellar count.
        topList.open(0).wishlistLayout.performClick();
        // Waits until the wishlist tap has written wishlisted_at to the local row, so the count
        // checked next is read after that write.
        CartPanelsTest.waitFor(() -> DatabaseHelper.getUserVintageDao().load(own.local_id).wishlisted_at != null);
        assertEquals(Integer.valueOf(2), DatabaseHelper.getUserVintageDao().load(own.local_id).cellar_count);

        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // The launched activity's controller is added to the helper's started list.
        stock.started.add(launcher);
        // Assumes the market fragment is the activity's first fragment; the cast fails otherwise.
        MarketSectionFragment market = (MarketSectionFragment) launcher.get().getSupportFragmentManager().getFragments().get(0);
        // Takes the first CellarBand among the market adapter's items; get() throws if there is
        // none.
        CellarBand cellar = (CellarBand) market.adapter.items.stream().filter(CellarBand.class::isInstance).findFirst().get();
        CartPanelsTest.waitFor(() -> cellar.visible);
        // The heading names the style inserted above, and getHeading is called with a null
        // argument.
        assertEquals("You are almost out of Spanish Rioja Red", cellar.getHeading(null));
        assertEquals(6, cellar.adapter.getVintages().size());
    }
}
