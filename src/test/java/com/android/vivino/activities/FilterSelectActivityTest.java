/*
 * Tests the FilterSelectActivity pages. Before each test ten grapes are seeded into the local
 * database. open() starts the activity for one WineFilter with an optional starting search. It
 * idles the main looper so the pages' fragments exist, and returns the adapter of the fragment
 * whose filter_type matches. That fragment is kept in a field for bind() and for direct checks.
 * Rows are created, bound and clicked through the adapter. result() reads the WineExplorerSearch
 * the activity has set as its result.
 */
package com.android.vivino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.soltator.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db.DatabaseHelper;
import app.filter.model.WineFilter;
import app.filter.ui.FilterFragment;

/** Filter pages: options of the local database as chips, toggling, show all, search, the taste warning. */
@RunWith(RobolectricTestRunner.class)
public class FilterSelectActivityTest {
    ActivityController<FilterSelectActivity> controller;
    /**
     * open() assigns this for each fragment it examines. After open() returns, it holds the
     * matching page's fragment.
     */
    FilterFragment fragment;

    @Before
    public void grapes() {
        // Writes grapes 1 to 10 named "Grape 1" to "Grape 10". insertOrReplace writes the same ids
        // before every test whether or not the rows exist.
        for (long id = 1; id <= 10; id++) {
            Grape grape = new Grape();
            grape.setId(id);
            grape.setName("Grape " + id);
            DatabaseHelper.getGrapeDao().insertOrReplace(grape);
        }
    }

    @After
    public void close() {
        // The null check covers a test that fails before open() builds an activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    FilterFragment.FilterAdapter open(WineFilter page, WineExplorerSearch search) {
        // The search may be null, as the grape tests pass it.
        Intent intent = new Intent().putExtra(FilterSelectActivity.EXTRA_FILTER, page).putExtra(FilterSelectActivity.EXTRA_SEARCH, search);
        controller = Robolectric.buildActivity(FilterSelectActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            fragment = (FilterFragment) f;
            // The page is matched by identity on its enum argument.
            if (fragment.getArguments().get("filter_type") == page) {
                return (FilterFragment.FilterAdapter) fragment.recyclerView.getAdapter();
            }
        }
        // Reached only when no fragment carries the requested filter.
        throw new AssertionError("no page " + page);
    }

    RecyclerView.ViewHolder bind(FilterFragment.FilterAdapter adapter, int position) {
        RecyclerView parent = fragment.recyclerView;
        // The holder is not attached to the list; the fragment's RecyclerView serves only as the
        // parent for inflation.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    static WineExplorerSearch result(FilterSelectActivity activity) {
        // Asserting RESULT_OK first makes a missing result fail here rather than as a null in the
        // caller.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        return (WineExplorerSearch) org.robolectric.Shadows.shadowOf(activity).getResultIntent().getSerializableExtra(FilterSelectActivity.EXTRA_SEARCH);
    }

    @Test
    public void grapePageListsChipsTogglesThemAndShowsAll() {
        FilterFragment.FilterAdapter adapter = open(WineFilter.GRAPE, null);
        // search row, header, 8 chips, show all
        assertEquals(11, adapter.getItemCount());
        assertEquals(R.layout.filter_show_all_item, adapter.getItemViewType(10));
        RecyclerView.ViewHolder chip = bind(adapter, 4);
        assertEquals("Grape 3", ((TextView) chip.itemView.findViewById(R.id.title)).getText().toString());
        // Each click toggles grape 3 in the result, and the activity's result is updated at once,
        // with no confirm step.
        chip.itemView.performClick();
        assertTrue(result(controller.get()).getGrape_ids().contains(3L));
        chip.itemView.performClick();
        assertFalse(result(controller.get()).getGrape_ids().contains(3L));

        bind(adapter, 10).itemView.performClick();
        // Show all replaces its own row with the remaining grapes. That gives the search row, the
        // header and ten chips, which is 12 items with "Grape 10" last.
        assertEquals(12, adapter.getItemCount());
        assertEquals("Grape 10", adapter.items.get(11).text);
    }

    @Test
    public void typingNarrowsTheOptionsAndSaysWhenNothingMatches() {
        FilterFragment.FilterAdapter adapter = open(WineFilter.GRAPE, null);
        EditText search = ((FilterFragment.FilterAdapter.SearchViewHolder) bind(adapter, 0)).editText;
        // "pe 1" is a substring only of "Grape 1" and "Grape 10". The list becomes the search row
        // plus those two, at positions 1 and 2, without the header.
        search.setText("pe 1");
        assertEquals(3, adapter.getItemCount());
        assertEquals("Grape 1", adapter.items.get(1).text);
        assertEquals("Grape 10", adapter.items.get(2).text);

        search.setText("merlot");
        // With no match, only the search row and a message row are left. The message's sub heading
        // repeats the query.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder none = bind(adapter, 1);
        assertEquals("No grapes made the cut", ((TextView) none.itemView.findViewById(R.id.heading)).getText().toString());
        assertTrue(((TextView) none.itemView.findViewById(R.id.sub_heading)).getText().toString().contains("merlot"));
    }

    @Test
    public void changingTheTypeOfATasteSearchAsksFirstAndContinueClearsTheTaste() {
        WineExplorerSearch search = new WineExplorerSearch();
        search.setSweetness("sweet");
        FilterFragment.FilterAdapter adapter = open(WineFilter.TYPE, search);
        // Position 1 on the type page is the red type, as the final assertion shows.
        RecyclerView.ViewHolder red = bind(adapter, 1);

        red.itemView.performClick();
        // Because the search has a sweetness, the click asks in a dialog instead of selecting red.
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle lets the dialog's posted button handling run. After cancel, the types stay
        // empty and the sweetness is kept.
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.search.getWine_types().isEmpty());
        assertEquals("sweet", fragment.search.getSweetness());

        red.itemView.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Continue clears the sweetness and selects red, and both show in the result.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        WineExplorerSearch changed = result(controller.get());
        assertNull(changed.getSweetness());
        assertTrue(changed.getWine_types().contains(WineType.RED));
    }
}
