/*
 * Tests the quick-compare list of CompareWinesActivity, whose rows are stored label scans. Before
 * each test, user 1 is signed in and a region, a wine and vintage 7000 are stored. Then two scans
 * are stored, each with a QuickCompare row: one matched to that vintage and one still analyzing.
 * Each test lays the RecyclerView out at a fixed size so its view holders exist. It then reads row
 * text, drives the row menu through Robolectric's popup shadow or posts a result event, and checks
 * both the list and the database.
 */
package com.android.vivino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import app.db.DatabaseHelper;
import app.jobs.events.ScanResultEvent;

/** The quick-compare list of scanned labels, its rows and their menus. */
@RunWith(RobolectricTestRunner.class)
public class CompareWinesActivityTest {

    private ActivityController<CompareWinesActivity> controller;
    /**
     * The matched scan is stored first and the tests expect it at adapter position 0, with the
     * pending scan at position 1.
     */
    private LabelScan matched, pending;

    @Before
    public void scans() {
        // commit writes synchronously, so the signed-in user id is stored before the activity
        // reads it.
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
        Region region = new Region();
        region.id = 70L;
        region.name = "Douro";
        // The lowercase country code is expected to be shown as "Portugal" in the region text of
        // the first row.
        region.country = "pt";
        DatabaseHelper.getRegionDao().insert(region);
        Wine wine = new Wine();
        wine.id = 700L;
        wine.name = "Reserva Tinto";
        wine.region_id = 70L;
        DatabaseHelper.getWineDao().insert(wine);
        Vintage vintage = new Vintage();
        vintage.setId(7000L);
        vintage.setName("Reserva Tinto 2015");
        vintage.setYear("2015");
        vintage.setWine_id(700L);
        DatabaseHelper.getVintageDao().insert(vintage);
        matched = scan(7000L, MatchStatus.Matched);
        pending = scan(null, MatchStatus.Analyzing);
    }

    /**
     * vintageId is nullable; null leaves the scan without a wine, as for the pending row. The scan
     * is stored first because the QuickCompare row links to it by the scan's local id.
     */
    private static LabelScan scan(Long vintageId, MatchStatus status) {
        LabelScan scan = new LabelScan();
        scan.setVintage_id(vintageId);
        scan.setMatch_status(status);
        DatabaseHelper.getLabelScanDao().insert(scan);
        QuickCompare compare = new QuickCompare();
        compare.setLabel_id(scan.getLocal_id());
        DatabaseHelper.getQuickCompareDao().insert(compare);
        return scan;
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private RecyclerView start() {
        controller = Robolectric.buildActivity(CompareWinesActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.compare_list);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is measured and laid out at 1000 by 2000 before any row is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws a NullPointerException if the row at that position has no laid-out holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void matchedScansShowTheirWineAndPendingOnesTheirStatusUntilTheResultArrives() {
        RecyclerView list = start();
        assertEquals("Reserva Tinto 2015", text(list, 0, R.id.wine_name));
        assertEquals("Douro, Portugal", text(list, 0, R.id.region_country));
        assertEquals(controller.get().getString(R.string.match_status_analyzing), text(list, 1, R.id.status_text));

        // The new status is saved before the event is posted, so the row can show Failed only if
        // the activity rereads the stored scan.
        pending.setMatch_status(MatchStatus.Failed);
        pending.update();
        EventBus.getDefault().post(new ScanResultEvent(pending.getLocal_id(), false));
        ShadowLooper.idleMainLooper();
        // The list is laid out again so that rows changed by the event are bound again before they
        // are read.
        list.layout(0, 0, 1000, 2000);
        assertEquals(controller.get().getString(R.string.match_status_failed), text(list, 1, R.id.status_text));
    }

    @Test
    public void rowMenuSavesTheScanAsAWineAndRemovesTheRow() {
        RecyclerView list = start();
        // Opens the menu of row 0, the matched scan.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu items use string resource ids as their item ids, so findItem looks them up by
        // their R.string values.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.compare_save));
        // Takes the first stored QuickCompare row, which is expected to be the matched scan's row
        // and now to point at the newly saved UserVintage.
        QuickCompare saved = DatabaseHelper.getQuickCompareDao().queryBuilder().limit(1).unique();
        UserVintage wine = DatabaseHelper.getUserVintageDao().load(saved.getUser_vintage_id());
        assertEquals(Long.valueOf(7000L), wine.getVintage_id());
        assertEquals(matched.getLocal_id(), wine.getLocal_label_id());

        // The same menu, still tied to row 0, is used to remove that row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.compare_remove));
        // The adapter drops from two rows to one, and the database keeps only the pending scan's
        // QuickCompare row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(DatabaseHelper.getQuickCompareDao().load(saved.getId()));
        assertTrue(DatabaseHelper.getQuickCompareDao().loadAll().get(0).getLabel_id().equals(pending.getLocal_id()));
    }

    @Test
    public void aTapAfterARowIsRemovedActsOnTheTappedRow() {
        RecyclerView list = start();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.compare_remove));
        // After this layout, position 0 holds the former row 1, the pending scan.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click_area).performClick();
        // Passes only if the tap acts on the row now at position 0; a position kept from the first
        // bind would still point at the removed row.
        assertEquals(pending.getLocal_id(), controller.get().currentCompare.getLabel_id());
    }
}
