/*
 * Checks that VintageHelper turns a VintageBackend into a stored Vintage with its wine, winery,
 * image, statistics, drinking window, grape shares and awards. It also checks that saving the same
 * vintage again replaces the grapes and deletes a window that is no longer sent. Tests build the
 * backend vintage with vintage(), save it, and read it back through DatabaseHelper's DAOs. Before
 * reading, two of them clear the DAO session, so the related objects come from database rows
 * rather than from entities cached in memory.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.android.soltator.databasemanager.vivinomodels.DrinkingWindow;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintage;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.android.soltator.databasemanager.vivinomodels.Winery;
import com.android.soltator.databasemanager.vivinomodels.AwardDao;
import com.android.vivino.restmanager.vivinomodels.AwardBackend;
import com.android.vivino.restmanager.vivinomodels.ImageVariations;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.WineBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.db.DatabaseHelper;

/** A vintage from the backend saved locally with what it carries, as the jobs and bands do. */
@RunWith(RobolectricTestRunner.class)
public class VintageHelperTest {

    @After
    public void close() {
        // Closes the shared database after every test, so no connection stays open into the next
        // one.
        DatabaseHelper.getDatabase().close();
    }

    @Test
    public void persistedVintageLoadsWithItsWineWineryImageStatisticsAndWindow() {
        // toVintages takes a list and returns the stored vintages; the id of the first one is
        // loaded below.
        List<Vintage> stored = VintageHelper.toVintages(Collections.singletonList(vintage(Collections.singletonMap(3L, 80))));
        // After the session is cleared, the load reads rows back, so each related object must
        // actually be stored, not just held in memory.
        DatabaseHelper.daoSession.clear();

        Vintage vintage = DatabaseHelper.getVintageDao().load(stored.get(0).getId());
        // The display name joins the wine name and the year: "Tinto" and "2015" give "Tinto 2015".
        assertEquals("Tinto 2015", VintageHelper.getDisplayName(vintage));
        assertEquals("Adega Velha", VintageHelper.getWineryName(vintage));
        // The large variation comes from image.variations.large, not from the image location.
        assertEquals(Uri.parse("https://images.example/l.jpg"), vintage.getWineImage().getVariation_large());
        assertEquals(Float.valueOf(4.1f), vintage.getLocal_statistics().getRatings_average());
        assertNotNull(vintage.getDrinkingWindow());
        // Grape 3 at 80 percent is stored as a row linking it to vintage 11.
        assertEquals(Integer.valueOf(80), grapesOf(11L).get(0).getPercentage());
    }

    @Test
    public void savingAgainReplacesTheGrapesAndDropsAWindowNoLongerSent() {
        VintageHelper.persistVintage(vintage(Collections.singletonMap(3L, 80)));
        VintageBackend again = vintage(Collections.singletonMap(4L, 100));
        // The second save carries no drinking window.
        again.drinking_window = null;
        VintageHelper.persistVintage(again);
        DatabaseHelper.daoSession.clear();

        // Only grape 4 remains, so the second save replaced grape 3 rather than adding to it.
        List<GrapeToVintage> grapes = grapesOf(11L);
        assertEquals(1, grapes.size());
        assertEquals(Long.valueOf(4L), grapes.get(0).getGrapeId());
        // The count is zero, so the earlier window row was deleted, not just unlinked from the
        // vintage.
        assertEquals(0, DatabaseHelper.getDrinkingWindowDao().count());
    }

    @Test
    public void everyAwardOfTheVintageIsStored() {
        VintageBackend vintage = vintage(Collections.singletonMap(3L, 80));
        AwardBackend medal = new AwardBackend();
        medal.setName("Gold medal");
        AwardBackend trophy = new AwardBackend();
        trophy.setName("Best red");
        // Only the trophy carries a wine id and year; the medal has just a name. Both are still
        // stored.
        trophy.setWine_id(5L);
        trophy.setYear(2015);
        vintage.awards = Arrays.asList(medal, trophy);
        VintageHelper.persistVintage(vintage);

        // Counts the award rows whose vintage id is 11.
        assertEquals(2, DatabaseHelper.getAwardDao().queryBuilder().where(AwardDao.Properties.Vintage_id.eq(11L)).count());
    }

    /**
     * Grape links of one vintage, read from the database through a query, not from an entity's
     * cached relation.
     */
    static List<GrapeToVintage> grapesOf(long vintageId) {
        return DatabaseHelper.getGrapeToVintageDao().queryBuilder().where(GrapeToVintageDao.Properties.VintageId.eq(vintageId)).list();
    }

    /**
     * Builds vintage 11 of wine 5 at winery 9, with an image, a 4.1 ratings average, an empty
     * drinking window and the given map of grape id to percentage. Callers change its fields after
     * it returns.
     */
    static VintageBackend vintage(java.util.Map<Long, Integer> grapes) {
        VintageBackend vintage = new VintageBackend();
        vintage.setId(11L);
        vintage.setYear("2015");
        vintage.wine = new WineBackend();
        vintage.wine.setId(5L);
        vintage.wine.setName("Tinto");
        vintage.wine.winery = new Winery();
        vintage.wine.winery.setId(9L);
        vintage.wine.winery.setName("Adega Velha");
        vintage.image = new WineImageBackend();
        vintage.image.setLocation("//images.example/v11");
        vintage.image.variations = new ImageVariations();
        vintage.image.variations.large = Uri.parse("https://images.example/l.jpg");
        vintage.statistics = new VintageStatistics();
        vintage.statistics.setRatings_average(4.1f);
        vintage.drinking_window = new DrinkingWindow();
        vintage.grape_composition = grapes;
        return vintage;
    }
}
