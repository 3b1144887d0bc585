package com.android.vivino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.MainApplication;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.filter.model.WineFilter;
import app.filter.ui.QuantityPickerDialog;
import app.location.SearchIntentBuilder;
import app.model.ids.IntId;
import app.vintage.band.adapter.SearchResultsAdapter;
import backend.BackendServer;

/** The wine explorer search (F5-F7): opened by the market's "Show me", cards from the backend, a filter tab's page narrows it. */
@RunWith(RobolectricTestRunner.class)
public class ExploreResultsActivityTest {
    final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void signedInUser() {
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").putLong("userId", 0L).commit();
        WineStyle style = new WineStyle();
        style.setId(2L);
        style.setName("Bordeaux Red");
        DatabaseHelper.getWineStyleDao().insertOrReplace(style);
    }

    @After
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        MainApplication.getPreferences().edit().putLong("userId", 0L).commit();
    }

    ExploreResultsActivity open(Intent intent) throws InterruptedException {
        ActivityController<ExploreResultsActivity> controller = Robolectric.buildActivity(ExploreResultsActivity.class, intent).setup();
        started.add(controller);
        waitForResults(controller.get());
        return controller.get();
    }

    static void waitForResults(ExploreResultsActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && activity.adapter.loadingMore; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<Long> ids(SearchResultsAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (Vintage vintage : adapter.getVintages()) {
            ids.add(vintage.getId());
        }
        return ids;
    }

    /** The row as the list shows it (laid out, so its taps find their position). */
    static RecyclerView.ViewHolder shown(ExploreResultsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static RecyclerView.ViewHolder bind(ExploreResultsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = activity.adapter.createViewHolder(list, activity.adapter.getItemViewType(position));
        activity.adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void showMeOpensTheSearchWhoseCardsShowTheMarketsWinesAndOpenOne() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 9100L).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        // signed in only now, so the launcher queues no sync jobs; user 1 follows user 3, whose review the cards show
        MainApplication.getPreferences().edit().putLong("userId", 1L).commit();
        EventBus.getDefault().post(new IntId(1));
        Intent search = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), search.getComponent().getClassName());

        ExploreResultsActivity activity = open(search);
        assertEquals(List.of(1000L, 1001L, 1010L), ids(activity.adapter));
        SearchResultsAdapter.VintageViewHolder card = (SearchResultsAdapter.VintageViewHolder) shown(activity, 1);
        assertEquals("Reserva Tinto 2015", card.wineName.getText().toString().trim());
        assertEquals(View.VISIBLE, card.buyButtonContainer.getVisibility());
        assertEquals("Good value", card.reviewText.getText().toString());

        card.itemView.performClick();
        Dialog wine = ShadowDialog.getLatestDialog();
        assertTrue(wine.isShowing());
        TextView title = wine.findViewById(androidx.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString().contains("Reserva Tinto"));

        card.buyButtonContainer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QuantityPickerDialog));
    }

    @Test
    public void aFilterTabOpensItsPageAndThePickedFiltersNarrowTheResults() throws Exception {
        ExploreResultsActivity activity = open(new Intent());
        TabLayout tabs = ((SearchResultsAdapter.FilterViewHolder) bind(activity, 0)).filterTabs;
        tabs.getTabAt(1).select();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterSelectActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WineFilter.STYLE, page.getSerializableExtra(FilterSelectActivity.EXTRA_FILTER));

        WineExplorerSearch picked = new WineExplorerSearch();
        picked.getWine_style_ids().add(2L);
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra(FilterSelectActivity.EXTRA_SEARCH, picked));
        waitForResults(activity);
        assertEquals(List.of(1010L), ids(activity.adapter));
        SearchResultsAdapter.FilterViewHolder header = (SearchResultsAdapter.FilterViewHolder) bind(activity, 0);
        TextView badge = header.filterTabs.getTabAt(1).getCustomView().findViewById(R.id.badge);
        assertEquals("1", badge.getText().toString());

        // The picked style shows as a chip: turning it off searches everything again.
        RecyclerView chips = header.filterList;
        RecyclerView.ViewHolder chip = chips.getAdapter().onCreateViewHolder(chips, 0);
        chips.getAdapter().onBindViewHolder(chip, 0);
        assertEquals("Bordeaux Red", ((TextView) chip.itemView.findViewById(R.id.title)).getText().toString());
        chip.itemView.performClick();
        waitForResults(activity);
        assertEquals(List.of(1000L, 1001L, 1010L), ids(activity.adapter));
    }

    @Test
    public void aSearchIntentKeepsToItsRegionsAndLeavesOutTheWineItIsLike() throws Exception {
        Intent similar = SearchIntentBuilder.createIntent(null, null, null, null, null, new ArrayList<>(List.of(100L, 101L)),
                null, null, null, null, 10L, null);
        assertEquals(List.of(1010L), ids(open(similar).adapter));
    }
}
