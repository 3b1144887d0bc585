/*
 * Tests the user's wine list in WineListActivity and BaseWineListFragment. Before each test user
 * 55 is signed in and owns three wines. Each wine has one 2010 vintage whose id is the wine id
 * times 100, and a UserVintage row links it to the user. Tests reach the list either by clicking a
 * profile row of VintagesBinder or by opening WineListActivity directly and laying out its
 * RecyclerView. They check SectionHeaderProvider's headers, the card's cellar controls and the
 * UserCellar entries those write, and the rating shown after a vintage is stored again. close()
 * destroys every recorded controller and resets the user id to 0.
 */
package com.android.vivino.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserCellar;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.activities.WineListActivity;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.CoreApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.core.main.adapters.TextRowHolder;
import app.core.main.adapters.VintagesBinder;
import app.db.DatabaseHelper;
import app.filter.ui.SectionHeaderProvider;
import app.galmenia.GalmeNiaViewHolder;
import app.location.VintageHelper;

/** The user's wine list: opened from a wine of the own profile, a header per wine type; its cards and their cellar. */
@RunWith(RobolectricTestRunner.class)
public class BaseWineListFragmentTest {
    static final long USER = 55L;
    /**
     * Every controller built goes here so close() can tear it down.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void ownWines() {
        CoreApplication.getPreferences().edit().putLong("userId", USER).commit();
        // Two red wines and one white. The list groups them by type, so Alpha and Gamma come
        // before Beta.
        own(80, "Alpha", WineType.RED);
        own(81, "Beta", WineType.WHITE);
        own(82, "Gamma", WineType.RED);
    }

    static void own(long id, String name, WineType type) {
        Wine wine = new Wine();
        wine.setId(id);
        wine.setName(name);
        wine.setType_id(type);
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        // The vintage id is the wine id times 100, so Alpha's vintage is 8000, the id the later
        // tests query.
        vintage.setId(id * 100);
        vintage.setWine_id(id);
        vintage.setYear("2010");
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        UserVintage uv = new UserVintage();
        uv.setUser_id(USER);
        uv.setVintage_id(id * 100);
        DatabaseHelper.getUserVintageDao().insert(uv);
    }

    @After
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        CoreApplication.getPreferences().edit().putLong("userId", 0L).commit();
    }

    @Test
    public void aWineOfTheOwnProfileOpensTheListWithAHeaderPerType() {
        // A plain FragmentActivity hosts the binder's row. The activity that the row's click
        // starts is recorded by its shadow.
        ActivityController<FragmentActivity> profile = Robolectric.buildActivity(FragmentActivity.class).setup();
        started.add(profile);
        User user = new User();
        user.setId(USER);
        List<UserVintage> wines = DatabaseHelper.getUserVintageDao().loadAll();
        VintagesBinder binder = new VintagesBinder(user, new h.x.a.d_2(), wines, profile.get());
        // The row is bound at position 0 and clicked, which starts WineListActivity with the
        // intent checked below.
        TextRowHolder row = binder.onCreateViewHolder(new FrameLayout(profile.get()));
        binder.onBindViewHolder(row, 0);
        row.itemView.performClick();
        Intent list = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(WineListActivity.class.getName(), list.getComponent().getClassName());

        ActivityController<WineListActivity> controller = Robolectric.buildActivity(WineListActivity.class, list).setup();
        started.add(controller);
        BaseWineListFragment fragment = (BaseWineListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // The adapter has one row per owned vintage. Headers are not adapter rows;
        // SectionHeaderProvider derives them from the rows.
        assertEquals(3, fragment.adapter.getItemCount());
        SectionHeaderProvider headers = new SectionHeaderProvider(fragment);
        assertTrue(headers.isSection(0));
        assertFalse(headers.isSection(1));
        // A section starts at 0 (red) and at 2 (white). Row 1, the second red wine, continues the
        // first section.
        assertTrue(headers.isSection(2));
        assertEquals(fragment.getString(com.soltator.android.R.string.config_wine_type_white), headers.getSectionHeader(2).toString());
    }

    /** Opens the user's wine list as the own profile does and returns the laid-out card of a row. */
    public GalmeNiaViewHolder card(int position) {
        // Opened without extras, the list shows the signed-in user's wines. The first fragment's
        // view is the RecyclerView itself.
        ActivityController<WineListActivity> controller = Robolectric.buildActivity(WineListActivity.class).setup();
        started.add(controller);
        RecyclerView list = (RecyclerView) controller.get().getSupportFragmentManager().getFragments().get(0).getView();
        // The list is measured and laid out at 1080 by 2000 so the holders at the first positions
        // exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return (GalmeNiaViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theCardsEditToggleShowsTheCellarWhoseButtonsKeepTheCountAndWriteEntries() {
        GalmeNiaViewHolder alpha = card(0);
        assertEquals("Alpha 2010", alpha.wineName.getText().toString());
        alpha.toggleButton.performClick();
        assertEquals(View.VISIBLE, alpha.cellarContainer.getVisibility());
        assertEquals(View.VISIBLE, alpha.editLabel.getVisibility());
        // Right after the toggle the button is not clickable. Advancing the main looper's clock by
        // one second runs the delayed step that makes it clickable again.
        assertFalse(alpha.toggleButton.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(alpha.toggleButton.isClickable());

        // Two adds bring the count to 2. Three removes bring it to 1, then 0, and the third press
        // at 0 writes nothing.
        alpha.cellarAddButton.performClick();
        alpha.cellarAddButton.performClick();
        for (int i = 0; i < 3; i++) {
            alpha.cellarRemoveButton.performClick();
        }
        // the third removal, at 0, writes nothing
        assertEquals("0", alpha.cellarCount.getText().toString());
        // The count is also stored on the UserVintage row of vintage 8000, and it ends at 0.
        assertEquals(0, (int) DatabaseHelper.getUserVintageDao().queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(8000L)).unique().getCellar_count());
        // Each effective press writes one UserCellar entry of count 1 for local cellar 8000. That
        // is two "add" entries followed by two "consume" entries.
        assertEquals(Arrays.asList("add", "add", "consume", "consume"), DatabaseHelper.getUserCellarDao().loadAll().stream()
                .filter(entry -> entry.getLocal_cellar_id() == 8000L && entry.getCount() == 1).map(UserCellar::getType).collect(Collectors.toList()));

        // A tap on the card body, rather than on its buttons, opens a dialog.
        alpha.itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCardShowsTheAverageStoredLast() {
        stats(4.3f);
        // card() builds a new activity on each call, so each read reflects the statistics stored
        // most recently.
        assertEquals("4.3", card(0).rating.getText().toString());
        stats(4.2f);
        assertEquals("4.2", card(0).rating.getText().toString());
    }

    /** Stores Alpha 2010 again as the backend sends it, with the average rating. */
    static void stats(float average) {
        // The id, wine and year are kept so the card still reads "Alpha 2010". Only the statistics
        // average changes.
        VintageBackend vintage = new VintageBackend();
        vintage.setId(8000L);
        vintage.setWine_id(80L);
        vintage.setYear("2010");
        vintage.statistics = new VintageStatistics();
        vintage.statistics.setRatings_average(average);
        VintageHelper.persistVintage(vintage);
    }

    @Test
    public void sectionsCompareCapitalizedAndAnEmptySectionStartsOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseWineListFragment fragment = new BaseWineListFragment();
        // A MatrixCursor stands in for the fragment's data. The fragment is never attached, and
        // SectionHeaderProvider reads the SECTION column through WineCursorAdapter.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "SECTION"});
        cursor.addRow(new Object[]{1, "a", "Red"});
        cursor.addRow(new Object[]{2, "b", "red"});
        cursor.addRow(new Object[]{3, "c", "rosé wine"});
        cursor.addRow(new Object[]{4, "d", null});
        fragment.adapter = new BaseWineListFragment.WineCursorAdapter(cursor);
        SectionHeaderProvider headers = new SectionHeaderProvider(fragment);
        // "red" follows "Red", and sections compare capitalized, so row 1 does not start a
        // section.
        assertFalse(headers.isSection(1));
        assertTrue(headers.isSection(2));
        // "rosé wine" starts a section, and its header shows it with the first letter capitalized.
        assertEquals("Rosé wine", headers.getSectionHeader(2).toString());
        assertTrue(headers.isSection(3));
        // A null section still differs from the one before it, so it starts a section with an
        // empty header.
        assertEquals("", headers.getSectionHeader(3).toString());
        // A position before the first row is never a section start.
        assertFalse(headers.isSection(-1));
    }
}
