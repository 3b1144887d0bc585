/*
 * End-to-end tests that send label pictures to MainActivity as a scan deep link and then follow
 * the activities started along the flow. started() takes intents off the application's queue until
 * one of the wanted class appears, and open() builds that activity and records its controller so
 * close() can tear the controllers down in reverse order. EventBus subscriptions count down
 * latches when a sync completes and when a scan result arrives. The tests check outcomes in the
 * local DAOs and in the backend store, which is shared by the whole class. Teardown also stops the
 * job manager's consumers, with a bounded wait.
 */
package com.android.soltator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.camera.ImportPictureActivity;
import com.android.soltator.camera.ScanPreviewActivity;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.MainApplication;
import com.android.vivino.activities.CompareWinesActivity;
import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adventure.sync.event.SyncCompletedEvent;
import app.adventure.manager.AdventureManager;
import app.core.main.camera.ImportMode;
import app.db.DatabaseHelper;
import app.jobs.events.ScanResultEvent;
import app.location.AccountHelper;
import backend.BackendServer;
import backend.Store;
import soltator.com.wine_adventure.activities.FlurpActivity;
import ui.wine.detail.WineDetailsActivity;

/**
 * A label picture sent to the launcher's scan link, through the
 * preview to the user's rated wine, an unmatched picture, labels scanned to compare and a wine list.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelScanFlowTest {

    /**
     * The same id is used for the signed-in preference, the backend user record and every backend
     * filter below.
     */
    private static final long USER = 9501L;
    private static BackendServer backend;
    /**
     * Controllers in the order they were built; close() reverses the list so the latest activity
     * is destroyed first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * JUnit creates a new instance for each test, so each latch starts at one in every test and
     * can be released once.
     */
    private final CountDownLatch synced = new CountDownLatch(1);
    private final CountDownLatch scanned = new CountDownLatch(1);

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        // A user record with USER's id is put into the backend store once for the class.
        JsonObject user = new JsonObject();
        user.addProperty("id", USER);
        user.addProperty("alias", "Scanner");
        backend.store.put("users", user);
    }

    @Before
    public void signIn() {
        // commit() writes the user id synchronously, before any activity of the test reads it.
        CoreApplication.getPreferences().edit().putLong("userId", USER).commit();
        // The adventure manager is cleared so that the chapter and challenge checks start from an
        // empty state in each test.
        AdventureManager.getInstance().clear();
        // Registers PicassoProvider, which gives Picasso its context, since Robolectric does not
        // start content providers by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Registration is needed for the @Subscribe methods to receive events; close()
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() throws InterruptedException {
        // Reversing in place means that later activities are paused and destroyed before the ones
        // that started them.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        // stopAndWaitUntilConsumersAreFinished blocks, so it runs on its own thread and join()
        // limits the wait to 15 seconds instead of letting teardown hang.
        Thread t = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        t.start();
        t.join(15000);
    }

    @Subscribe
    public void onEvent(SyncCompletedEvent event) {
        // Released by the first sync completion after registration.
        synced.countDown();
    }

    @Subscribe
    public void onEvent(ScanResultEvent event) {
        // Released by the first scan result, which compareRow() waits for.
        scanned.countDown();
    }

    /** A copy of the picture (bytes) on the device. */
    private static Uri picture(byte[] bytes, String name) throws Exception {
        // Written to the app's files directory under the given name, so an existing file with that
        // name is overwritten.
        File file = new File(CoreApplication.instance.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /** The launcher's scan link to a copy of the picture on the device. */
    private static Intent link(byte[] picture, String name, String mode) throws Exception {
        // A VIEW intent whose query holds the picture's file URI in scan_label_url and the mode in
        // scan_mode; the tests pass SINGLE, COMPARE or WINE_LIST.
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("soltator").authority("scan")
                .appendQueryParameter("scan_label_url", picture(picture, name).toString())
                .appendQueryParameter("scan_mode", mode).build());
    }

    private static byte[] label(long vintageId) throws Exception {
        // The path is relative to the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs/backend/labels/" + vintageId + ".png"));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Every activity opened here is recorded so that close() destroys it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60 seconds, and the main looper is idled between checks so that posted
        // work can run.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The next activity of that class started (others started meanwhile are passed over). */
    private static Intent started(Class<?> type) throws InterruptedException {
        // A one-element array lets the lambda hand the matching intent back to the caller.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each poll removes one intent from the queue; intents of other classes are dropped,
            // so a later started() call cannot find them.
            Intent intent = shadowOf((Application) CoreApplication.instance).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    private static JsonObject backendWine(long vintageId) {
        // Returns the first user_vintages row for USER and that vintage, or null when there is
        // none yet.
        return backend.store.where("user_vintages", uv -> Store.longOf(uv, "user_id") == USER && Store.longOf(uv, "vintage_id") == vintageId)
                .stream().findFirst().orElse(null);
    }

    @Test
    public void aLabelPictureEndsAsTheUsersRatedWineWithPriceAndPlaceAndACompletedChallenge() throws Exception {
        // The launcher is built directly with the link and added to controllers, because
        // newIntent() later reuses it.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, link(label(1000), "label.png", "SINGLE")).setup();
        controllers.add(launcher);
        // Waits up to 30 seconds for the first completed sync.
        assertTrue(synced.await(30, TimeUnit.SECONDS));

        Intent previewIntent = started(ScanPreviewActivity.class);
        // The preview intent marks a picture that arrived through the link with the fromsendto
        // extra.
        assertTrue(previewIntent.getBooleanExtra("fromsendto", false));
        ScanPreviewActivity preview = open(ScanPreviewActivity.class, previewIntent);
        View yourWineButton = preview.findViewById(R.id.scan_your_wine);
        // The your-wine button is shown only once the scan has matched.
        await(() -> yourWineButton.getVisibility() == View.VISIBLE);
        // The -1 default would load no row, so a missing extra makes the next assert fail.
        UserVintage wine = DatabaseHelper.getUserVintageDao().load(previewIntent.getLongExtra("local_wine_id", -1));
        assertEquals(Long.valueOf(1000), wine.getVintage_id());
        assertEquals(MatchStatus.Matched, wine.getLabelScan().getMatch_status());

        yourWineButton.performClick();
        YourWineActivity step = open(YourWineActivity.class, started(YourWineActivity.class));
        // The place comes from the device's location once the permission is given.
        shadowOf((Application) CoreApplication.instance).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // High-accuracy location mode and an enabled GPS provider are set before the locate tap,
        // so a location request can be served.
        Settings.Secure.putInt(step.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locations = (LocationManager) step.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        step.findViewById(R.id.your_wine_locate).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7223);
        here.setLongitude(-9.1393);
        here.setTime(System.currentTimeMillis());
        // The simulated fix at 38.7223, -9.1393 shows in the place field as the two values joined
        // by a comma and a space.
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals("38.7223, -9.1393", ((TextView) step.findViewById(R.id.your_wine_place)).getText().toString());

        ((RatingBar) step.findViewById(R.id.your_wine_rating)).setRating(4);
        ((EditText) step.findViewById(R.id.your_wine_note)).setText("Bright and fresh");
        ((EditText) step.findViewById(R.id.your_wine_price)).setText("25.5");
        // Saving stores the rating of 4, the note and the price of 25.5.
        step.findViewById(R.id.your_wine_save).performClick();

        // Rating a style-1 wine completes the adventure's RATE challenge, celebrated at once.
        Intent celebration = started(FlurpActivity.class);
        @SuppressWarnings("unchecked")
        ArrayList<Challenge> challenges = (ArrayList<Challenge>) celebration.getSerializableExtra("ARG_CHALLENGE");
        // The first challenge in the celebration intent's ARG_CHALLENGE list is challenge 111.
        assertEquals(111, challenges.get(0).id);
        assertFalse(open(FlurpActivity.class, celebration).isFinishing());

        // The price and the review reach the backend separately, so the wait lasts until the row
        // has both keys.
        await(() -> backendWine(1000) != null && backendWine(1000).has("price") && backendWine(1000).has("review_id"));
        JsonObject saved = backendWine(1000);
        // The text 25.5 is stored as amount 25.5, and the place name is the coordinate text shown
        // above.
        assertEquals(25.5, saved.getAsJsonObject("price").get("amount").getAsDouble(), 0.001);
        assertEquals("38.7223, -9.1393", saved.getAsJsonObject("place").get("name").getAsString());
        JsonObject review = backend.store.get("reviews", Store.longOf(saved, "review_id"));
        assertEquals(4, review.get("rating").getAsDouble(), 0.001);
        assertEquals("Bright and fresh", review.get("note").getAsString());

        // refresh() reloads the local row until its review has been stored with an id.
        await(() -> {
            wine.refresh();
            return wine.getId() != null && wine.getLocal_review() != null && wine.getLocal_review().getId() != null;
        });
        // After the save, USER owns exactly one wine, which is vintage 1000.
        assertEquals(1, AccountHelper.getOwnedWineCount(USER));
        assertEquals(4f, wine.getLocal_review().getRating(), 0.001f);

        // The wine page of the user's own wine leads back to its step, showing the rating.
        ui.wine.detail.WineDetailsActivity page = open(ui.wine.detail.WineDetailsActivity.class,
                new Intent().putExtra(ui.wine.detail.WineDetailsActivity.EXTRA_VINTAGE_ID, 1000L));
        // The your_wine menu item on the page of vintage 1000 starts the step again, with the
        // stored rating.
        shadowOf(page).clickMenuItem(R.string.your_wine);
        YourWineActivity again = open(YourWineActivity.class, started(YourWineActivity.class));
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.your_wine_rating)).getRating(), 0.001f);

        // The rating opened the next chapter: scanning a Spanish wine now completes its SCAN challenge.
        await(() -> AdventureManager.getInstance().findChapter(1L, 12L).unlocked);
        // newIntent() delivers the second link, for vintage 1001, to the launcher that is already
        // running; its celebration lists challenge 121.
        launcher.newIntent(link(label(1001), "second.png", "SINGLE"));
        open(ScanPreviewActivity.class, started(ScanPreviewActivity.class));
        @SuppressWarnings("unchecked")
        ArrayList<Challenge> scanned = (ArrayList<Challenge>) started(FlurpActivity.class).getSerializableExtra("ARG_CHALLENGE");
        assertEquals(121, scanned.get(0).id);
    }

    @Test
    public void aPictureOfNoKnownLabelEndsOnTheUnmatchedPreview() throws Exception {
        // A 60 by 90 bitmap filled with one colour, compressed to PNG, stands for a picture
        // without a label.
        Bitmap blank = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFEEEEEE);
        File file = new File(CoreApplication.instance.getFilesDir(), "nothing.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controllers.add(Robolectric.buildActivity(MainActivity.class, link(Files.readAllBytes(file.toPath()), "nothing.png", "SINGLE")).setup());
        ScanPreviewActivity preview = open(ScanPreviewActivity.class, started(ScanPreviewActivity.class));
        // After the failed match the preview starts the unmatched screen and finishes itself.
        Intent unmatched = started(UnmatchedPreviewActivity.class);
        UserVintage wine = DatabaseHelper.getUserVintageDao().load(unmatched.getLongExtra("local_wine_id", -1));
        assertEquals(MatchStatus.Failed, wine.getLabelScan().getMatch_status());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void labelsScannedToCompareFillTheCompareListWhoseRowsChangeWineAndSave() throws Exception {
        // In COMPARE mode each link starts CompareWinesActivity; the second link reaches the same
        // launcher through newIntent().
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, link(label(1000), "first.png", "COMPARE")).setup();
        controllers.add(launcher);
        started(CompareWinesActivity.class);
        launcher.newIntent(link(label(1010), "second.png", "COMPARE"));
        started(CompareWinesActivity.class);
        // Both scans, of vintages 1000 and 1010, have to be matched before the list is checked.
        await(() -> DatabaseHelper.getLabelScanDao().queryBuilder().list().stream().filter(s -> s.getMatch_status() == MatchStatus.Matched).count() == 2);
        // Scans made for comparing add no owned wines.
        assertEquals(0, AccountHelper.getOwnedWineCount(USER));

        // Opened with an empty intent, the activity lists the scans that are already stored.
        CompareWinesActivity compare = open(CompareWinesActivity.class, new Intent());
        RecyclerView list = compare.findViewById(R.id.compare_list);
        // measure(0, 0) passes unspecified specs, and the layout at 1000 by 2000 then binds the
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Reserva Tinto 2015", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wine_name)).getText().toString());

        // Change wine or year: the first choice becomes the scan's vintage.
        compare.adapter.showChangeWineDialog(compare.adapter.getQuickCompare(0));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView choices = dialog.getListView();
        // Clicking position 0 in the dialog's list chooses its first entry.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        ShadowLooper.idleMainLooper();
        // The refresh() below reloads the scan, so the check sees the stored vintage rather than
        // the cached one.
        LabelScan changed = compare.adapter.getQuickCompare(0).getLabelScan();
        changed.refresh();
        // The first choice is a vintage other than 1000, and it loads.
        assertNotEquals(Long.valueOf(1000), changed.getVintage_id());
        assertNotNull(changed.getVintage());

        // More labels to compare are picked from the device, several at once.
        shadowOf(compare).clickMenuItem(R.string.compare_add);
        // The add menu item starts the importer in COMPARE mode.
        Intent importIntent = started(ImportPictureActivity.class);
        assertEquals(ImportMode.COMPARE, importIntent.getSerializableExtra("mode"));
        ImportPictureActivity importer = open(ImportPictureActivity.class, importIntent);
        // The importer asks a picker for a result and allows several pictures at once.
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // Two pictures come back in the clip data, for vintages 1020 and 1000.
        picked.setClipData(new ClipData("labels", new String[]{"image/png"}, new ClipData.Item(picture(label(1020), "third.png"))));
        picked.getClipData().addItem(new ClipData.Item(picture(label(1000), "fourth.png")));
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, picked);
        // The two scans from the links plus the two picked pictures make four rows.
        await(() -> DatabaseHelper.getQuickCompareDao().count() == 4);

        // Saving a row to the user's wines opens its your-wine step.
        compare.adapter.saveScanAsVintage(compare.adapter.getQuickCompare(1));
        Intent step = started(YourWineActivity.class);
        // Saving the second row creates a local wine for vintage 1010.
        UserVintage wine = DatabaseHelper.getUserVintageDao().load(step.getLongExtra("local_wine_id", -1));
        assertEquals(Long.valueOf(1010), wine.getVintage_id());

        // The changed row, saved and rated, adds the chosen wine at the backend.
        compare.adapter.saveScanAsVintage(compare.adapter.getQuickCompare(0));
        // The step opened for the changed row is rated 4 and saved.
        YourWineActivity chosen = open(YourWineActivity.class, started(YourWineActivity.class));
        ((RatingBar) chosen.findViewById(R.id.your_wine_rating)).setRating(4);
        chosen.findViewById(R.id.your_wine_save).performClick();
        // The backend row is keyed by the chosen vintage, not by 1000.
        await(() -> backendWine(changed.getVintage_id()) != null && backendWine(changed.getVintage_id()).has("review_id"));
    }

    @Test
    public void aWineListPictureOpensThePageOfTheWineFoundOnIt() throws Exception {
        // In WINE_LIST mode the flow opens the details page of the wine found, here 1010.
        controllers.add(Robolectric.buildActivity(MainActivity.class, link(label(1010), "list.png", "WINE_LIST")).setup());
        Intent page = started(WineDetailsActivity.class);
        assertEquals(1010L, page.getLongExtra(WineDetailsActivity.EXTRA_VINTAGE_ID, 0));
        assertFalse(open(WineDetailsActivity.class, page).isFinishing());
        // Opening that page adds no owned wine.
        assertEquals(0, AccountHelper.getOwnedWineCount(USER));
    }

    @Test
    public void aPriceOfALoneDotSavesTheWineWithNoPrice() {
        // A local scan of vintage 1000 without a picture gives createUserVintage a wine to open in
        // the step.
        LabelScan scan = new LabelScan();
        scan.setVintage_id(1000L);
        DatabaseHelper.getLabelScanDao().insert(scan);
        UserVintage wine = AccountHelper.createUserVintage(scan);
        YourWineActivity step = open(YourWineActivity.class, new Intent().putExtra("local_wine_id", wine.getLocal_id()));
        ((EditText) step.findViewById(R.id.your_wine_price)).setText(".");
        step.findViewById(R.id.your_wine_save).performClick();
        assertTrue(step.isFinishing());
        wine.refresh();
        assertNull(wine.getLocal_price());
    }

    /** The compare list's row of a label scanned to compare, once the scan's result is stored. */
    private View compareRow(long vintageId) throws Exception {
        // Each call reuses the file name compared.png and then waits for the scan result before
        // the list is read.
        controllers.add(Robolectric.buildActivity(MainActivity.class, link(label(vintageId), "compared.png", "COMPARE")).setup());
        assertTrue(scanned.await(30, TimeUnit.SECONDS));
        RecyclerView list = open(CompareWinesActivity.class, started(CompareWinesActivity.class)).findViewById(R.id.compare_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row at position 0 is the scan made by this call.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aCompareRowShowsTheMedianOfTheWinesPrices() throws Exception {
        // Adds a price of 45 for vintage 1010; finally removes it again so that other tests see
        // the store's own prices.
        JsonObject price = new JsonObject();
        price.addProperty("id", 9501);
        price.addProperty("vintage_id", 1010);
        price.addProperty("merchant_id", 500);
        price.addProperty("amount", 45.0);
        price.addProperty("currency", "USD");
        price.addProperty("type", "vc");
        backend.store.put("prices", price);
        try {
            // The prices of 39 and 45 have the median 42.
            assertEquals("$42", ((TextView) compareRow(1010).findViewById(R.id.price)).getText().toString());
        } finally {
            backend.store.remove("prices", 9501);
        }
    }

    @Test
    public void aCompareRowListsTheWinesExpertReviews() throws Exception {
        ViewGroup experts = compareRow(1000).findViewById(R.id.expert_ratings);
        // Vintage 1000 has two expert reviews, and the first one shows the initials JR and 93
        // points.
        assertEquals(2, experts.getChildCount());
        assertEquals("JR", ((TextView) experts.getChildAt(0).findViewById(R.id.expertInitials)).getText().toString());
        assertEquals("93", ((TextView) experts.getChildAt(0).findViewById(R.id.expertPoints)).getText().toString());
    }
}
