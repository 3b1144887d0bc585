/*
 * Tests the wine page by reaching it as the app does, against the local HTTP backend started once
 * for the class. `@Before` stores red wine 70 with vintage 7000, which only the type-correction
 * test reads; the other tests first fill the database with `storeFromExplore` or
 * `storeBareVintage`. `open` shows the share card on a bare host activity, clicks its neutral
 * button and builds `WineDetailsActivity` from the intent that the click started. Rows are then
 * read straight from the page's `sections` adapter, or from its laid-out tabs row. Every
 * controller that `open` starts is kept in `started` and torn down after each test.
 */
package ui.wine.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Corrections;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.restmanager.vivinomodels.MatchBackend;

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

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.VintageHelper;
import app.toplist.TopListActivity;
import app.location.ShareDialog;
import backend.BackendServer;
import soltator.web.app.R;

/** The wine page: opened from the wine card, grapes, up to five foods and serving tips by wine type. */
@RunWith(RobolectricTestRunner.class)
public class WineDetailsActivityTest {
    /**
     * Controllers torn down in `close`; `open` adds two per call, the host and then the page.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // `start` only starts a server on its first call in the JVM and returns the running one
        // afterwards, so the server and its stored data live on across test classes.
        BackendServer.start();
    }

    @Before
    public void storeRedWine() {
        Wine wine = new Wine();
        wine.setId(70L);
        wine.setName("Gran Reserva");
        wine.setType_id(WineType.RED);
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.setId(7000L);
        vintage.setWine_id(70L);
        vintage.setYear("2012");
        vintage.setName("Gran Reserva 2012");
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
    }

    @After
    public void close() {
        // Each controller goes through `pause`, `stop` and `destroy` in that order, in the order
        // it was started: the host before the page it opened.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds and binds a fresh view holder for the position straight from the `sections` adapter,
     * so a row is read whether or not the page's list has laid it out; position 0 is the grapes
     * row and 1 the food row.
     */
    static View row(WineDetailsActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = page.sections.createViewHolder(list, page.sections.getItemViewType(position));
        page.sections.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens the wine page of a stored vintage from its wine card, as the app does. */
    WineDetailsActivity open(long vintageId) {
        // `setup` takes the host through create, start and resume, which it needs before it can
        // show the card's dialog.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        started.add(host);
        ShareDialog card = new ShareDialog(host.get());
        card.setVintageId(vintageId);
        card.show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();

        // Building the page from that intent gives it the extras the card put there; the page is
        // recorded so it is torn down as well.
        ActivityController<WineDetailsActivity> controller = Robolectric.buildActivity(WineDetailsActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Stores the wine's vintages as an explore search does (the results the wine cards open). */
    static void storeFromExplore(long wineId) throws Exception {
        // The query's `wine_ids` makes the backend answer only that wine's vintages; the call runs
        // synchronously, and each match's vintage is persisted locally.
        for (MatchBackend match : ApiProvider.getApi().explore("vintages/_explore?wine_ids=" + wineId, 25).execute().body().matches) {
            VintageHelper.persistVintage(match.vintage);
        }
    }

    /** A vintage stored with no wine data, as a user's list may hold it: the page loads the rest. */
    static void storeBareVintage(long id, long wineId) {
        // Only the id and the wine id are set, so anything else the page shows must come from its
        // own loading.
        Vintage stored = new Vintage();
        stored.setId(id);
        stored.setWine_id(wineId);
        DatabaseHelper.getVintageDao().insertOrReplace(stored);
    }

    @Test
    public void theWineCardOpensThePageWithTheBackendsGrapesFoodsAndServingTips() throws Exception {
        // Stores wine 11's vintages, which include vintage 1010 opened next.
        storeFromExplore(11L);
        WineDetailsActivity page = open(1010L);
        // grapes row (a list of its own, the larger share first), then the food row
        RecyclerView grapes = row(page, 0).findViewById(R.id.recycler_view);
        // Measuring and laying out the inner list is what creates its child views, so `getChildAt`
        // can read them; 2000 pixels leaves room for both grape rows.
        grapes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grapes.layout(0, 0, 480, 2000);
        assertEquals(2, grapes.getAdapter().getItemCount());
        assertEquals("Cabernet Sauvignon", ((TextView) grapes.getChildAt(0).findViewById(R.id.grape_name)).getText().toString());
        assertEquals("Merlot", ((TextView) grapes.getChildAt(1).findViewById(R.id.grape_name)).getText().toString());
        View food = row(page, 1);
        // Three food views for wine 11, under the five-food cap checked below.
        assertEquals(3, ((ViewGroup) food.findViewById(R.id.food_pairings_container)).getChildCount());
        // Wine 11 is red, so the food row carries the red serving tips.
        assertEquals(page.getString(R.string.red_wine_serving_tips), ((TextView) food.findViewById(R.id.serving_tips)).getText().toString());

        // Reserva Tinto goes with six foods: five are shown; its one grape from the wine's grapes too
        storeFromExplore(10L);
        // Reopens on vintage 1000 of wine 10, whose six foods exceed the page's cap of five.
        page = open(1000L);
        assertEquals(5, ((ViewGroup) row(page, 1).findViewById(R.id.food_pairings_container)).getChildCount());
        // When the data gives a vintage no `grape_composition`, the backend builds one from the
        // wine's grape ids in even shares; with one grape that is 100 / 1 = 100, which is the
        // single row here.
        assertEquals(1, ((RecyclerView) row(page, 0).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Loading the page also stores the wine's grapes locally, as read back from the wine DAO.
        assertEquals(List.of("Tempranillo"), names(DatabaseHelper.getWineDao().load(10L).getGrapeList()));
    }

    static List<String> names(List<Grape> grapes) {
        List<String> names = new ArrayList<>();
        // Keeps the order of the given list.
        grapes.forEach(g -> names.add(g.getName()));
        return names;
    }

    /** The tabs show vintage 1000's top lists, critic review and award, and its wine's vintages, as the backend sends them; a tab tap scrolls to its section. */
    @Test
    public void theTabsShowTheLoadedListsCriticsAndVintagesAndATapShowsItsSection() throws Exception {
        // Stores vintage 1000 of wine 10 bare, so the lists, critic reviews and vintages the tabs
        // show all have to arrive from the backend.
        storeBareVintage(1000L, 10L);
        WineDetailsActivity page = open(1000L);
        WineTabsAdapter tabs = page.tabs;
        // The loads finish off the main thread, so this polls at most 2400 times, 25 ms apart
        // (about 60 s). Each round idles the main looper to deliver their results. It stops once
        // the vintages section has two rows and both the critic and the top-list sections have
        // items; if time runs out, the assertions below fail instead of the test hanging.
        for (int i = 0; i < 2400 && (tabs.vintageSection.rows.items.size() < 2 || !tabs.criticSection.hasItems || !tabs.listSection.hasItems); i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Lays out the page's list 4000 pixels tall so the tabs row at adapter position 2 gets a
        // view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        TabsBinder.ViewHolder holder = (TabsBinder.ViewHolder) list.findViewHolderForAdapterPosition(2);
        // Three tabs, one each for the lists, the critics and the vintages; their sections are
        // positions 0 to 2 of the tabs' own list.
        assertEquals(3, holder.tabLayout.getTabCount());
        assertEquals("Critics", holder.tabLayout.getTabAt(1).getText().toString());
        RecyclerView sections = holder.recyclerView;
        // Section 0 holds the top lists the vintage stands in; section 1 holds the critic review,
        // then the award.
        assertEquals("Best reds under 30", text(sections, 0, 0));
        assertEquals("Winter warmers", text(sections, 0, 1));
        assertEquals("Jon Reyes: 92 points", text(sections, 1, 0));
        assertEquals("Rioja Wine Fair 2018: Gold", text(sections, 1, 1));
        LinearLayoutManager layout = (LinearLayoutManager) sections.getLayoutManager();
        // Before any tap, section 1 is the last visible one, so the vintages section starts out of
        // view.
        assertEquals(1, layout.findLastVisibleItemPosition());

        // a list's row opens that top list
        ((ViewGroup) sections.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        Intent topList = shadowOf(page).getNextStartedActivity();
        assertEquals(TopListActivity.class.getName(), topList.getComponent().getClassName());
        assertEquals(90L, topList.getLongExtra(TopListActivity.EXTRA_TOP_LIST_ID, 0L));

        // Tapping the third tab scrolls to the vintages section. Measuring and laying out again at
        // the list's current height applies that scroll, after which section 2 is the first fully
        // visible one.
        holder.tabLayout.getTabAt(2).view.performClick();
        sections.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(sections.getHeight(), View.MeasureSpec.EXACTLY));
        sections.layout(0, 0, 480, sections.getHeight());
        assertEquals(2, layout.findFirstCompletelyVisibleItemPosition());
        // Vintage rows: the year alone, or the year and the rating joined by a middle dot.
        assertEquals("2016", text(sections, 2, 0));
        assertEquals("2015 · 4.3", text(sections, 2, 1));
    }

    /** The text of row {@code row} of section {@code section} in the tabs' list. */
    static String text(RecyclerView sections, int section, int row) {
        // Each section's item view is a group with one `TextView` per row; the section must
        // already be laid out, or the view holder lookup returns null.
        ViewGroup container = (ViewGroup) sections.findViewHolderForAdapterPosition(section).itemView;
        return ((TextView) container.getChildAt(row)).getText().toString();
    }

    @Test
    public void theUsersTypeCorrectionPicksTheTipAndAnUnknownTypeHasNone() {
        // A bare activity is enough here: the adapter is built directly instead of through the
        // page.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Vintage vintage = DatabaseHelper.getVintageDao().load(7000L);
        Corrections corrections = new Corrections();
        corrections.setId(70L);
        // The user's correction sets the type to WHITE for red wine 70; the `UserVintage` links
        // vintage 7000 to correction 70.
        corrections.setWine_type_id(WineType.WHITE);
        DatabaseHelper.getCorrectionsDao().insertOrReplace(corrections);
        UserVintage own = new UserVintage();
        own.setVintage_id(7000L);
        own.setCorrections_id(70L);
        DatabaseHelper.getUserVintageDao().insert(own);
        FoodPairingAdapter pairing = new FoodPairingAdapter(new h.x.a.d_2(), activity, vintage, own);
        // With the user's vintage given, the corrected type wins over the wine's own type, so the
        // white tips come back.
        assertEquals(activity.getString(R.string.white_wine_serving_tips), pairing.getServingTips(vintage, own));

        // Changes the type only on the loaded wine object that `getServingTips` reads; passing no
        // user vintage leaves no correction, so the wine's UNKNOWN type yields no tips.
        Wine wine = vintage.getLocal_wine();
        wine.setType_id(WineType.UNKNOWN);
        assertNull(pairing.getServingTips(vintage, null));
    }
}
