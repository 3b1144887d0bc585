/*
 * Tests the similar-wines card. The test seeds a style, a wine of that style and three of its
 * vintages rated 4.2 into the local database. It opens EngagementExplorerActivity with one vintage
 * id and the ids of two similar vintages. It then checks the title, the size of the similar list,
 * the search intent the button starts and the stored flag from closing. The test must assign the
 * controller because close() takes it through pause, stop and destroy.
 */
package com.android.vivino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.db.DatabaseHelper;

/** The similar-wines card lists the wines like a given one under a title from its style and rating, and searches for more. */
@RunWith(RobolectricTestRunner.class)
public class EngagementExplorerActivityTest {

    /**
     * Assigned by the test before close() runs. close() dereferences it without a null check, so
     * every test in this class has to build an activity.
     */
    private ActivityController<EngagementExplorerActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Each vintage belongs to wine 800, so all three share style 80. Each gets a statistics row
     * with the same id and an average of 4.2, which is the number the card's title formats.
     */
    private static void vintage(long id, String name) {
        Vintage vintage = new Vintage();
        vintage.setId(id);
        vintage.setName(name);
        vintage.setWine_id(800L);
        DatabaseHelper.getVintageDao().insert(vintage);
        VintageStatistics statistics = new VintageStatistics();
        statistics.setId(id);
        statistics.setRatings_average(4.2f);
        DatabaseHelper.getVintageStatisticsDao().insert(statistics);
    }

    @Test
    public void similarWinesAreListedUnderTheStyleAndClosingMarksTheCardSeen() {
        // commit() writes synchronously, so the signed-in user id is already readable when setup()
        // creates the activity.
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
        WineStyle style = new WineStyle();
        style.setId(80L);
        style.setName("Douro Red");
        DatabaseHelper.getWineStyleDao().insert(style);
        Wine wine = new Wine();
        wine.id = 800L;
        wine.name = "Reserva Tinto";
        wine.style_id = 80L;
        DatabaseHelper.getWineDao().insert(wine);
        vintage(8000L, "Reserva Tinto 2015");
        vintage(8001L, "Reserva Tinto 2016");
        vintage(8002L, "Reserva Tinto 2017");

        // The viewed vintage goes in as a long and the similar ones as a Serializable ArrayList.
        // setup() runs create, start and resume before any assertion.
        controller = Robolectric.buildActivity(EngagementExplorerActivity.class, new Intent()
                .putExtra(EngagementExplorerActivity.vintageExtraKey, 8000L)
                .putExtra(EngagementExplorerActivity.similarWinesExtraKey, new ArrayList<>(Arrays.asList(8001L, 8002L)))).setup();
        EngagementExplorerActivity activity = controller.get();
        // The expected title comes from the same string resource with "Douro Red" and 4.2 filled
        // in, so the assertion holds whatever the resource's wording is.
        assertEquals(activity.getString(R.string.popular_x_wines_with_an_average_rating_above_x_and_similary_priced, "Douro Red", 4.2f),
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // The count is 2: only the ids passed as similar wines become rows, not the viewed vintage
        // 8000.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.similar_wines)).getAdapter().getItemCount());

        // The search for wines like it: same style, rated at least as well.
        activity.findViewById(R.id.button).performClick();
        // getNextStartedActivity returns and removes the intent that the button click recorded.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Arrays.asList(80L), search.getSerializableExtra("styles"));

        activity.findViewById(R.id.close).performClick();
        // The default of false means the assertion passes only if the close click wrote the flag.
        assertTrue(CoreApplication.getPreferences().getBoolean("EngagementCard-161", false));
        assertTrue(activity.isFinishing());
    }
}
