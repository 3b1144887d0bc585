package app.market.section.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserCellar;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.MainApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.db.DatabaseHelper;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.StableIdListAdapter;
import backend.BackendServer;

/** The market tab's cellar band: the style the user is running out of, with wines of it to buy. */
@RunWith(RobolectricTestRunner.class)
public class CellarBandTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void unstock() {
        for (int i = 0; i < 4; i++) {
            backend.store.remove("prices", 9100 + i);
            backend.store.remove("vintages", 1100 + i);
        }
    }

    @Test
    public void aStyleNearlyDrunkUpIsOfferedAgain() throws Exception {
        // The backend sells four more vintages of wine 10 (style 1), six with 1000 and 1001.
        for (int i = 0; i < 4; i++) {
            JsonObject vintage = new JsonObject();
            vintage.addProperty("id", 1100 + i);
            vintage.addProperty("wine_id", 10);
            vintage.addProperty("name", "Reserva Tinto " + (2000 + i));
            backend.store.put("vintages", vintage);
            JsonObject price = new JsonObject();
            price.addProperty("id", 9100 + i);
            price.addProperty("vintage_id", 1100 + i);
            price.addProperty("merchant_id", 500);
            price.addProperty("amount", 20 + i);
            price.addProperty("currency", "USD");
            price.addProperty("type", "vc");
            backend.store.put("prices", price);
        }
        MainApplication.getPreferences().edit().putLong("userId", 7L).putString("pref_key_country", "us").commit();
        WineStyle style = new WineStyle();
        style.id = 1L;
        style.name = "Rioja Red";
        DatabaseHelper.getWineStyleDao().insertOrReplace(style);
        Wine wine = new Wine();
        wine.setId(10L);
        wine.style_id = 1L;
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.setId(1000L);
        vintage.setWine_id(10L);
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        // One bottle left of the four added.
        UserVintage own = new UserVintage();
        own.user_id = 7L;
        own.vintage_id = 1000L;
        own.cellar_count = 1;
        DatabaseHelper.getUserVintageDao().insert(own);
        UserCellar added = new UserCellar();
        added.local_cellar_id = 1000L;
        added.type = "add";
        added.count = 4;
        added.created_at = new Date();
        DatabaseHelper.getUserCellarDao().insert(added);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StableIdListAdapter tab = new StableIdListAdapter();
        CellarBand band = new CellarBand(tab, activity, activity.getSupportFragmentManager());
        tab.addItem(band);
        boolean[] loaded = new boolean[1];
        band.load2(new BandCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(loaded[0]);
        assertEquals("You are almost out of Rioja Red", band.getHeading(null));
        assertEquals(6, band.adapter.getVintages().size());
    }
}
