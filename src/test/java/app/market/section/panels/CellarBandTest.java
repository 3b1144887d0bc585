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

/** The market tab's cellar band: the style the user is running out of, with wines of it to buy. */
@RunWith(RobolectricTestRunner.class)
public class CellarBandTest {
    final CartPanelsTest stock = new CartPanelsTest();

    @BeforeClass
    public static void startBackend() throws Exception {
        CartPanelsTest.startBackend();
    }

    @After
    public void unstock() {
        stock.tearDown();
    }

    @Test
    public void aStyleNearlyDrunkUpIsOfferedAgain() throws Exception {
        // The backend sells four more vintages of wine 10 (style 1), six with 1000 and 1001.
        stock.stockMerchant(1100, 10L, 4);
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
