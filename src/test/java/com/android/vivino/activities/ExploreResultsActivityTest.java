/*
 * Tests the wine explorer results screen against a BackendServer that is started once for the
 * class, whose store the tests read and change. Before each test the US market and a local
 * "Bordeaux Red" style 2 are set up. open() builds ExploreResultsActivity, records its controller
 * for teardown and waits until the adapter stops loading. Results are compared as ordered lists of
 * vintage ids. Position 0 of the adapter is the filter header and vintage cards start at position
 * 1. Filters come back either as a hand-made result or through the real FilterSelectActivity in
 * pick(). Tests that change backend rows restore them in finally blocks.
 */
package com.android.vivino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.MainApplication;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.filter.model.WineFilter;
import app.filter.ui.FilterFragment;
import app.filter.ui.QuantityPickerDialog;
import app.location.SearchIntentBuilder;
import app.model.ids.IntId;
import app.vintage.band.adapter.SearchResultsAdapter;
import backend.BackendServer;

/** The wine explorer search: opened by the market's "Show me", cards from the backend, a filter tab's page narrows it. */
@RunWith(RobolectricTestRunner.class)
public class ExploreResultsActivityTest {
    /**
     * Every controller the tests build goes here, including MainActivity and FilterSelectActivity
     * ones, so close() can tear them all down.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void signedInUser() {
        // The country preference "us" picks the market whose vintages are 1000, 1001 and 1010.
        // insertOrReplace writes style 2 before every test without a key clash if the row is
        // already there.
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
        // The user id goes back to 0 so a test that changed it does not leak that user into the
        // next test.
        MainApplication.getPreferences().edit().putLong("userId", 0L).commit();
    }

    ExploreResultsActivity open(Intent intent) throws InterruptedException {
        // setup() drives the activity to resumed. The first search starts from that point.
        ActivityController<ExploreResultsActivity> controller = Robolectric.buildActivity(ExploreResultsActivity.class, intent).setup();
        // The controller is recorded before the wait, so close() still destroys it if the wait is
        // interrupted.
        started.add(controller);
        waitForResults(controller.get());
        return controller.get();
    }

    static void waitForResults(ExploreResultsActivity activity) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds. Each round idles the main
        // looper so backend callbacks posted to it can run. The loop stops as soon as loadingMore
        // is false. A timeout does not fail here; the assertions that follow do.
        for (int i = 0; i < 200 && activity.adapter.loadingMore; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<Long> ids(SearchResultsAdapter adapter) {
        // Ids are kept in adapter order, so the assertions check the order of results as well as
        // their membership.
        List<Long> ids = new ArrayList<>();
        for (Vintage vintage : adapter.getVintages()) {
            ids.add(vintage.getId());
        }
        return ids;
    }

    /** The row as the list shows it (laid out, so its taps find their position). */
    static RecyclerView.ViewHolder shown(ExploreResultsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without measure and layout, findViewHolderForAdapterPosition finds no holder. A 1080 by
        // 4000 frame is tall enough to lay out the header and the first cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static RecyclerView.ViewHolder bind(ExploreResultsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Creates and binds a holder straight from the adapter, without attaching it to the list.
        // That is enough to read the header's tabs and chips at position 0, but not for clicks
        // that look up their adapter position; shown() serves those.
        RecyclerView.ViewHolder holder = activity.adapter.createViewHolder(list, activity.adapter.getItemViewType(position));
        activity.adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void showMeOpensTheSearchWhoseCardsShowTheMarketsWinesAndOpenOne() throws Exception {
        // MainActivity is set up while user 9100 is signed in, before switching to user 1.
        MainApplication.getPreferences().edit().putLong("userId", 9100L).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        // signed in only now, so the launcher queues no sync jobs; user 1 follows user 3, whose review the cards show
        MainApplication.getPreferences().edit().putLong("userId", 1L).commit();
        // Posting this IntId on the default EventBus is what makes MainActivity start the explore
        // search, as the next two lines check.
        EventBus.getDefault().post(new IntId(1));
        Intent search = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), search.getComponent().getClassName());

        ExploreResultsActivity activity = open(search);
        // The search opened this way returns the market's three vintages in this order.
        assertEquals(List.of(1000L, 1001L, 1010L), ids(activity.adapter));
        // Position 1 is the card of vintage 1000. It is taken from the laid-out list so its click
        // listeners can find their position.
        SearchResultsAdapter.VintageViewHolder card = (SearchResultsAdapter.VintageViewHolder) shown(activity, 1);
        // trim() makes the comparison ignore whitespace around the bound name.
        assertEquals("Reserva Tinto 2015", card.wineName.getText().toString().trim());
        assertEquals(View.VISIBLE, card.buyButtonContainer.getVisibility());
        assertEquals("Good value", card.reviewText.getText().toString());

        card.itemView.performClick();
        Dialog wine = ShadowDialog.getLatestDialog();
        assertTrue(wine.isShowing());
        TextView title = wine.findViewById(androidx.appcompat.R.id.alertTitle);
        // The title is read from the AppCompat alert's title view. contains() allows the title to
        // hold more than the wine's name.
        assertTrue(title.getText().toString().contains("Reserva Tinto"));

        card.buyButtonContainer.performClick();
        // Fragment transactions commit asynchronously on the main looper. Without this idle, the
        // QuantityPickerDialog would not be in the fragment manager yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QuantityPickerDialog));
    }

    @Test
    public void aFilterTabOpensItsPageAndThePickedFiltersNarrowTheResults() throws Exception {
        // An empty intent means no filters, so all three vintages come back.
        ExploreResultsActivity activity = open(new Intent());
        TabLayout tabs = ((SearchResultsAdapter.FilterViewHolder) bind(activity, 0)).filterTabs;
        // Tab 1 is the style tab, as the EXTRA_FILTER assertion shows. Selecting it starts
        // FilterSelectActivity instead of filtering in place.
        tabs.getTabAt(1).select();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterSelectActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WineFilter.STYLE, page.getSerializableExtra(FilterSelectActivity.EXTRA_FILTER));

        WineExplorerSearch picked = new WineExplorerSearch();
        picked.getWine_style_ids().add(2L);
        // Instead of driving the page, the test hands back RESULT_OK with a search that picks
        // style 2, the style seeded in signedInUser(). This simulates what the page would return.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra(FilterSelectActivity.EXTRA_SEARCH, picked));
        waitForResults(activity);
        // Of the three vintages, only 1010 is of style 2 in the backend data.
        assertEquals(List.of(1010L), ids(activity.adapter));
        // The header is bound again because the holder bound earlier reflects the search from
        // before the pick. The badge of tab 1 now counts one picked style.
        SearchResultsAdapter.FilterViewHolder header = (SearchResultsAdapter.FilterViewHolder) bind(activity, 0);
        TextView badge = header.filterTabs.getTabAt(1).getCustomView().findViewById(R.id.badge);
        assertEquals("1", badge.getText().toString());

        // The picked style shows as a chip: turning it off searches everything again.
        RecyclerView chips = header.filterList;
        // The chip list is driven directly: view type 0 and position 0 reach the single picked
        // style. Its title comes from the local WineStyle row named "Bordeaux Red".
        RecyclerView.ViewHolder chip = chips.getAdapter().onCreateViewHolder(chips, 0);
        chips.getAdapter().onBindViewHolder(chip, 0);
        assertEquals("Bordeaux Red", ((TextView) chip.itemView.findViewById(R.id.title)).getText().toString());
        chip.itemView.performClick();
        waitForResults(activity);
        assertEquals(List.of(1000L, 1001L, 1010L), ids(activity.adapter));
    }

    /** Opens the filter's page from the results' tab, taps the chip and brings the page's search back. */
    void pick(ExploreResultsActivity activity, WineFilter filter, String chipText) throws InterruptedException {
        // Tabs are matched by their tag. An identity comparison is enough because WineFilter
        // values are enum constants.
        TabLayout tabs = ((SearchResultsAdapter.FilterViewHolder) bind(activity, 0)).filterTabs;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag() == filter) tabs.getTabAt(i).select();
        }
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The page is built from the intent the tab started, so it receives the results screen's
        // current search and the picks add up.
        ActivityController<FilterSelectActivity> filters = Robolectric.buildActivity(FilterSelectActivity.class, page).setup();
        started.add(filters);
        // Idling the main looper lets the page add its fragments before they are looked up.
        ShadowLooper.idleMainLooper();
        FilterFragment fragment = (FilterFragment) filters.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().get("filter_type") == filter).findFirst().get();
        FilterFragment.FilterAdapter options = (FilterFragment.FilterAdapter) fragment.recyclerView.getAdapter();
        int position = 0;
        while (!chipText.equals(options.items.get(position).text)) position++;
        RecyclerView.ViewHolder chip = options.onCreateViewHolder(fragment.recyclerView, options.getItemViewType(position));
        options.onBindViewHolder(chip, position);
        chip.itemView.performClick();
        // The page's own result code and intent are passed back to the results screen, as the
        // system would deliver them. The wait then lets the narrowed search finish.
        shadowOf(activity).receiveResult(page, shadowOf(filters.get()).getResultCode(), shadowOf(filters.get()).getResultIntent());
        waitForResults(activity);
    }

    /** The pages list the foods, years and countries of the wines found; each pick narrows the search at the backend. */
    @Test
    public void theFilterPagesListTheFoundWinesOptionsAndNarrowByFoodYearCountryAndRating() throws Exception {
        ExploreResultsActivity activity = open(new Intent());
        assertEquals(List.of(1000L, 1001L, 1010L), ids(activity.adapter));
        // The picks add up. Pasta leaves 1000 and 1001, year 2016 then leaves only 1001, and
        // France leaves nothing.
        pick(activity, WineFilter.PAIRING, "Pasta");
        assertEquals(List.of(1000L, 1001L), ids(activity.adapter));
        pick(activity, WineFilter.VINTAGE, "2016");
        assertEquals(List.of(1001L), ids(activity.adapter));
        pick(activity, WineFilter.COUNTRY, "France");
        assertEquals(List.of(), ids(activity.adapter));

        // a search intent's rating floors (the data: 1000 averages 4.3 of two ratings, 1010 4.0 of one; other tests may rate more)
        assertEquals(rated(4.1, 0), ids(open(SearchIntentBuilder.createIntent(null, null, null, null, null, null, 4.1f, null, null, null, null, null)).adapter));
        // Here the floor is a count of 2 ratings. 1000 has two and passes; 1010 has one and is
        // left out.
        assertEquals(rated(0, 2), ids(open(SearchIntentBuilder.createIntent(null, null, null, null, null, null, null, 2, null, null, null, null)).adapter));
    }

    /** Of the US market's vintages, those with the average and count of ratings the backend holds. */
    static List<Long> rated(double minAverage, int minCount) throws Exception {
        List<Long> found = new ArrayList<>();
        for (long id : List.of(1000L, 1001L, 1010L)) {
            // BackendServer.start() is used here to reach the store. The store is filtered to the
            // reviews of one vintage.
            List<JsonObject> reviews = BackendServer.start().store.where("reviews", r -> r.get("vintage_id").getAsLong() == id);
            // A vintage with no reviews averages 0, so it passes only a zero average floor, and
            // then only with a zero count floor.
            double average = reviews.stream().mapToDouble(r -> r.get("rating").getAsDouble()).average().orElse(0);
            // The average is rounded to one decimal before comparing. For example, 4.25 becomes
            // Math.round(42.5) / 10.0 = 43 / 10.0 = 4.3.
            if (Math.round(average * 10) / 10.0 >= minAverage && reviews.size() >= minCount) found.add(id);
        }
        return found;
    }

    /** More wines than a page: scrolled to its end, the list shows the loading row and then the next page. */
    @Test
    public void theNextPageLoadsAtTheEndOfTheList() throws Exception {
        BackendServer backend = BackendServer.start();
        List<Long> added = new ArrayList<>();
        try {
            // Adds vintages 9100 to 9124 of wine 10, with years 2000 to 2024 (id minus 7100).
            // Together with the market's three, that makes 28 results. The assertions show that
            // the first page holds 25, leaving 3 for the next page.
            for (long id = 9100; id < 9125; id++) {
                JsonObject vintage = new JsonObject();
                vintage.addProperty("id", id);
                vintage.addProperty("wine_id", 10);
                vintage.addProperty("year", String.valueOf(id - 7100));
                backend.store.put("vintages", vintage);
                JsonObject price = new JsonObject();
                price.addProperty("id", id);
                price.addProperty("vintage_id", id);
                // Each added vintage gets a USD price from merchant 500.
                price.addProperty("merchant_id", 500);
                price.addProperty("amount", 20);
                price.addProperty("currency", "USD");
                price.addProperty("type", "vc");
                backend.store.put("prices", price);
                // The ids are recorded so the finally block removes exactly the rows put into the
                // shared store, even if an assertion fails.
                added.add(id);
            }
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            started.add(main);
            // The same EventBus post as in the first test opens the search, this time with user 0
            // from signedInUser().
            EventBus.getDefault().post(new IntId(1));
            ExploreResultsActivity activity = open(shadowOf(main.get()).getNextStartedActivity());
            assertEquals(25, activity.adapter.getVintages().size());

            RecyclerView list = activity.findViewById(R.id.recycler_view);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Scrolling far past the content reaches the end of the list. That starts the next
            // page at once, so loadingMore is already true on the next line.
            list.scrollBy(0, 100000);
            assertTrue(activity.adapter.loadingMore);
            waitForResults(activity);
            assertEquals(28, activity.adapter.getVintages().size());
            // The next page appends the three remaining ids in ascending order after the first 25.
            assertEquals(List.of(9122L, 9123L, 9124L), ids(activity.adapter).subList(25, 28));
        } finally {
            for (Long id : added) {
                backend.store.remove("vintages", id);
                backend.store.remove("prices", id);
            }
        }
    }

    @Test
    public void thePriceLabelShowsAMaximumAloneAndTheLowestPriceStaysAtMostTheHighest() throws Exception {
        // Only a maximum is given, so the label shows the minimum as 0.
        ExploreResultsActivity activity = open(new Intent().putExtra("price_max", 30f));
        View header = bind(activity, 0).itemView;
        assertEquals("0 - 30", ((TextView) header.findViewById(R.id.price_range)).getText().toString());

        SeekBar min = header.findViewById(R.id.price_min);
        min.setProgress(45);
        // setProgress alone is not treated as a user change. The listener is called directly with
        // fromUser true, as a drag would.
        shadowOf(min).getOnSeekBarChangeListener().onProgressChanged(min, 45, true);
        // The minimum is clamped to the maximum of 30. The label and the search's minimum follow
        // the clamped value, not the requested 45.
        assertEquals(30, min.getProgress());
        assertEquals("30 - 30", ((TextView) header.findViewById(R.id.price_range)).getText().toString());
        assertEquals(30f, activity.search.getPrice_range_minimum(), 0f);
    }

    @Test
    public void aSearchIntentKeepsToItsRegionsAndLeavesOutTheWineItIsLike() throws Exception {
        // The regions 100 and 101 and the wine id 10 are passed as positional arguments to
        // createIntent.
        Intent similar = SearchIntentBuilder.createIntent(null, null, null, null, null, new ArrayList<>(List.of(100L, 101L)),
                null, null, null, null, 10L, null);
        assertEquals(List.of(1010L), ids(open(similar).adapter));
    }

    /** A region with a name but no country shows the card with the region's name alone. */
    @Test
    public void aCardWhoseRegionHasNoCountryShowsTheRegionAlone() throws Exception {
        JsonObject region = BackendServer.start().store.get("regions", 101L);
        // The region row is changed in the shared backend store. The removed element is kept so
        // the finally block can restore it for the other tests.
        com.google.gson.JsonElement country = region.remove("country");
        try {
            ExploreResultsActivity activity = open(new Intent().putExtra("regions", new ArrayList<>(List.of(101L))));
            SearchResultsAdapter.VintageViewHolder card = (SearchResultsAdapter.VintageViewHolder) shown(activity, 1);
            assertEquals("Bordeaux", card.wineRegionText.getText().toString());
        } finally {
            region.add("country", country);
        }
    }
}
