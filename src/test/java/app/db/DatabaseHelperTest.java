/*
 * Exercises the static DatabaseHelper on the database the application opens at start. The tests
 * cover readiness, a full-text index kept in step with WINE, transactions that need an explicit
 * success mark, the logout wipe, and upgrades from older versions. Upgrade tests reshape or
 * relabel the open database, then close it and call init again so the helper runs its upgrade
 * path. The database is closed after every test.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.Winery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database as MainApplication opens it at start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseHelper.getDatabase().close();
    }

    @Test
    public void startOpensTheDatabaseBeforeReleasingWaiters() {
        // A latch count of 0 means every waiter has been released, and the open database reports
        // write-ahead logging and schema version 59.
        assertEquals(0, DatabaseHelper.ready.getCount());
        assertTrue(DatabaseHelper.getDatabase().isOpen());
        assertTrue(DatabaseHelper.getDatabase().isWriteAheadLoggingEnabled());
        assertEquals(59, DatabaseHelper.getDatabase().getVersion());
    }

    @Test
    public void fullTextIndexFollowsInsertsAndUpdates() {
        Wine wine = new Wine();
        wine.setName("Quinta da Serra");
        DatabaseHelper.getWineDao().insert(wine);
        // matchWine searches virt_WINE, whose docid is the wine's id, so the insert must have
        // reached the index.
        assertEquals(wine.getId(), matchWine("serra"));

        wine.setName("Quinta do Vale");
        DatabaseHelper.getWineDao().update(wine);
        // After the rename the old term finds nothing, so an update replaces the indexed text
        // rather than adding to it.
        assertNull(matchWine("serra"));
        assertEquals(wine.getId(), matchWine("vale"));
    }

    @Test
    public void transactionCommitsOnlyWhenMarked() {
        DatabaseHelper.beginTransaction();
        assertTrue(DatabaseHelper.isInTransaction());
        DatabaseHelper.getRegionDao().insert(region(1L));
        // Ending without markTransactionSuccessful rolls the insert back, leaving zero regions.
        DatabaseHelper.endTransaction();
        assertEquals(0, DatabaseHelper.getRegionDao().count());

        DatabaseHelper.beginTransaction();
        DatabaseHelper.getRegionDao().insert(region(1L));
        DatabaseHelper.markTransactionSuccessful();
        DatabaseHelper.endTransaction();
        assertEquals(1, DatabaseHelper.getRegionDao().count());
    }

    @Test
    public void logoutWipesUserDataButKeepsReferenceTables() {
        DatabaseHelper.getRegionDao().insert(region(7L));
        UserVintage userVintage = new UserVintage();
        userVintage.setLocal_label_id(scan(MatchStatus.Matched));
        DatabaseHelper.getUserVintageDao().insert(userVintage);

        // User vintages and label scans are emptied while the region, a reference row, survives.
        DatabaseHelper.deleteAllData();

        assertEquals(0, DatabaseHelper.getUserVintageDao().count());
        assertEquals(0, DatabaseHelper.getLabelScanDao().count());
        assertEquals(1, DatabaseHelper.getRegionDao().count());
    }

    @Test
    public void upgradeFromBefore50KeepsOnlyOfflineScans() {
        Long offline = scan(MatchStatus.Offline);
        scan(MatchStatus.Matched);
        UserVintage offlineVintage = new UserVintage();
        offlineVintage.setLocal_label_id(offline);
        offlineVintage.setPersonal_note("tasted at the harbour");
        DatabaseHelper.getUserVintageDao().insert(offlineVintage);
        // Lowering the stored version to 49 makes the next open run the upgrade from before 50.
        DatabaseHelper.getDatabase().setVersion(49);

        reopen();

        // Of the two scans only the offline one is kept, together with its linked vintage and
        // note; the upgrade also sets force_upgrade in the wine_list preferences.
        assertEquals(1, DatabaseHelper.getLabelScanDao().count());
        assertEquals(MatchStatus.Offline, DatabaseHelper.getLabelScanDao().load(offline).getMatch_status());
        assertEquals("tasted at the harbour", DatabaseHelper.getUserVintageDao().loadAll().get(0).getPersonal_note());
        assertTrue(context.getSharedPreferences("wine_list", Context.MODE_PRIVATE).getBoolean("force_upgrade", false));
    }

    @Test
    public void upgradeFromBefore50KeepsOfflineScansOfATableWithFewerColumns() {
        Long offline = scan(MatchStatus.Offline);
        // Without IMAGE_ID the old table has fewer columns than the current schema, and the
        // offline scan must still come through.
        DatabaseHelper.getDatabase().execSQL("ALTER TABLE LABEL_SCAN DROP COLUMN IMAGE_ID");
        DatabaseHelper.getDatabase().setVersion(49);

        reopen();

        assertEquals(MatchStatus.Offline, DatabaseHelper.getLabelScanDao().load(offline).getMatch_status());
    }

    @Test
    public void upgradeFrom58AddsWineryStatus() {
        SQLiteDatabase old = DatabaseHelper.getDatabase();
        old.execSQL("DROP TABLE WINERY");
        // The recreated WINERY has no STATUS column, as at version 58.
        old.execSQL("CREATE TABLE WINERY (ID INTEGER PRIMARY KEY, NAME TEXT, BACKGROUND_VIDEO TEXT, REGION_ID INTEGER)");
        old.setVersion(58);

        reopen();

        Winery winery = new Winery();
        winery.setName("Adega");
        winery.setStatus(2);
        DatabaseHelper.getWineryDao().insert(winery);
        // Clearing the session cache makes load read the row back from the database instead of
        // returning the inserted object.
        DatabaseHelper.daoSession.clear();
        assertEquals(Integer.valueOf(2), DatabaseHelper.getWineryDao().load(winery.getId()).getStatus());
        // The default passed is true, so the check passes only if the upgrade stored false under
        // downloading_user_wine_data.
        assertFalse(context.getSharedPreferences("wine_list", Context.MODE_PRIVATE).getBoolean("downloading_user_wine_data", true));
    }

    void reopen() {
        DatabaseHelper.getDatabase().close();
        // init opens the database through the helper again, which upgrades it when the stored
        // version is below the current one.
        DatabaseHelper.init(false, context);
    }

    static Long scan(MatchStatus status) {
        LabelScan scan = new LabelScan();
        scan.setMatch_status(status);
        // insert returns the new row's id, used later to load the scan or link a vintage to it.
        return DatabaseHelper.getLabelScanDao().insert(scan);
    }

    static Region region(Long id) {
        Region region = new Region();
        region.setId(id);
        return region;
    }

    static Long matchWine(String term) {
        // Returns the first matching docid, or null when nothing matches; the cursor closes with
        // the try block.
        try (Cursor c = DatabaseHelper.rawQuery("SELECT docid FROM virt_WINE WHERE virt_WINE MATCH ?", new String[] {term})) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }
}
