/*
 * Runs each job of the app through MainApplication's job manager, or directly, against a
 * BackendServer seeded once with the test user 9. Every test signs in as that user and registers
 * the instance on EventBus. onEvent puts every posted event into a queue, and next() takes events
 * from it until one of the wanted type arrives, discarding the rest. runToEnd waits for the job
 * manager's done callback for one specific job. putRecord adds backend rows owned by user 9. After
 * each test, the job manager is stopped and waited for off the main thread, so follow-up jobs
 * cannot reach into the next test's database.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.DrinkingWindow;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.Price;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.Story;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.main.jobs.DownloadUserWineDataJob;
import app.db.DatabaseHelper;
import app.jobs.events.AdventureEvent;
import app.jobs.events.LabelScanEvent;
import app.jobs.events.UserStatsUpdatedEvent;
import app.jobs.events.WineDataEvent;
import app.jobs.events.ActivityAddedEvent;
import app.jobs.events.JobFailed;
import app.jobs.events.NetPromoterLoaded;
import app.jobs.events.ExploreResultEvent;
import app.jobs.events.PurchaseOrderStatus;
import app.jobs.events.ScanResultEvent;
import app.jobs.events.UserVintageSaved;
import app.jobs.events.UserWineStylesLoaded;
import app.jobs.events.WineVintageUpdated;
import backend.BackendServer;

/** The jobs, each run through MainApplication's job manager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** A user of these tests' own, so the data other tests read stays as loaded. */
    private static final long USER = 9L;
    /**
     * Shared by every test, so records put in setup stay in the store for the whole class.
     */
    private static BackendServer backend;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        JsonObject user = new JsonObject();
        user.addProperty("id", USER);
        user.addProperty("alias", "Ida Lund");
        // User 9 is the one the refresh test expects to be stored under the alias Ida Lund.
        backend.store.put("users", user);
    }

    @Before
    public void signIn() {
        // Signs in as user 9 synchronously, before any job reads the preferences.
        CoreApplication.getPreferences().edit().putLong("userId", USER).commit();
        EventBus.getDefault().register(this);
        // As on a device, where the manifest's provider starts Picasso (Robolectric creates none).
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopListening() throws InterruptedException {
        // Unregistering first keeps events from late jobs out of the queue once the test is over.
        EventBus.getDefault().unregister(this);
        // Follow-up jobs the tested ones queued finish before the next test's app opens its
        // database (the job manager refuses this wait on the main thread).
        Thread stop = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        stop.start();
        // The join is capped at 15 seconds, so a job that never ends cannot block the suite.
        stop.join(15000);
    }

    @Subscribe
    public void onEvent(Object event) {
        // The parameter is declared as Object, so events of every type are queued here and next()
        // filters them by type.
        events.add(event);
    }

    /** Adds a record of its own to the backend's store, so other tests' data stays as loaded. */
    static void putRecord(String table, long id, String field, String value) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        // Every record is owned by user 9, so jobs signed in as that user can read it.
        record.addProperty("user_id", USER);
        record.addProperty(field, value);
        backend.store.put(table, record);
    }

    /** Waits for the next posted event of the given type. */
    <T> T next(Class<T> type) throws InterruptedException {
        // A single 15-second deadline covers the whole search, however many unrelated events are
        // skipped on the way.
        long end = System.currentTimeMillis() + 15000;
        for (Object e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // Events of other types taken off the queue are dropped. Tests that call next() more
            // than once must ask in the order the events are posted.
            if (type.isInstance(e)) return type.cast(e);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Adds the job and waits until the job manager is done with it (run to success or given up). */
    static void runToEnd(Job job) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The callback is added before the job is queued, so a fast job cannot finish before
        // anyone listens.
        MainApplication.jobManager.addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onDone(Job finished) {
                // Matches by identity, so other jobs ending, including follow-ups of the same
                // class, do not release the latch.
                if (finished == job) done.countDown();
            }
        });
        MainApplication.jobManager.addJobInBackground(job);
        // Fails if the job neither succeeds nor gives up within 15 seconds.
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void purchaseOrderPollEndsWhenTheOrderSettles() throws Exception {
        // A 10 ms retry delay keeps the repeated runs of the poll short.
        CheckPurchaseOrderJob.retryDelayMs = 10;
        // A PENDING order reads NEW after its first read, so the second run ends the poll.
        putRecord("purchase_orders", 9790L, "status", "PENDING");
        MainApplication.jobManager.addJobInBackground(new CheckPurchaseOrderJob("9790"));
        PurchaseOrderStatus status = next(PurchaseOrderStatus.class);
        assertEquals("9790", status.orderId);
        // The event carries the settled status, NEW here, with the order id as a string.
        assertEquals(PurchaseOrder.Status.NEW, status.status);
    }

    @Test
    public void purchaseOrderPollGivesUpAfterThreeRuns() throws Exception {
        CheckPurchaseOrderJob.retryDelayMs = 10;
        // DELIVERED does not end the poll, so the job keeps retrying until it runs out of runs.
        putRecord("purchase_orders", 9791L, "status", "DELIVERED");
        CheckPurchaseOrderJob job = new CheckPurchaseOrderJob("9791");
        runToEnd(job);
        // The job is expected to have run exactly three times.
        assertEquals(3, job.getCurrentRunCount());
        PurchaseOrderStatus status = next(PurchaseOrderStatus.class);
        assertEquals("9791", status.orderId);
        // Giving up posts the order id with a null status.
        assertNull(status.status);
    }

    @Test
    public void netPromoterPromptIsFetched() throws Exception {
        MainApplication.jobManager.addJobInBackground(new FetchNetPromoterJob());
        next(NetPromoterLoaded.class);
        // The fetched prompt is kept in a static field of the job, which the test reads after the
        // loaded event.
        assertEquals("How likely are you to recommend the app to a friend?", FetchNetPromoterJob.netPromoterPrompt.question);
    }

    @Test
    public void storyEditIsStoredPostedAndUploaded() throws Exception {
        putRecord("stories", 9061L, "text", "First bottle of the year");
        Story story = new Story();
        story.setId(9061L);
        story.setText("First bottle of the year");
        // The local story and the backend record start with the same text, so each side's change
        // is visible separately.
        DatabaseHelper.getStoryDao().insertOrReplace(story);

        UpdateStoryJob job = new UpdateStoryJob(9061L, "Second bottle");
        // Constructing the job already stores the new text locally and posts a sticky
        // ActivityAddedEvent with the story id, before the job runs at all.
        assertEquals("Second bottle", DatabaseHelper.getStoryDao().load(9061L).getText());
        assertTrue(EventBus.getDefault().getStickyEvent(ActivityAddedEvent.class).ids.contains(9061L));

        runToEnd(job);
        // Once the job has ended, the backend's record holds the edited text.
        assertEquals("Second bottle", backend.store.get("stories", 9061L).get("text").getAsString());
    }

    @Test
    public void exceptionsCancelWithJobFailedAndOtherThrowablesBackOff() throws Exception {
        SoltatorJob job = new SoltatorJob(1, "group");
        // An IOException on the first of 20 runs cancels the job and posts JobFailed carrying that
        // exception.
        assertEquals(RetryConstraint.CANCEL, job.shouldReRunOnThrowable(new IOException(), 1, 20));
        assertTrue(next(JobFailed.class).throwable instanceof IOException);

        // A plain Throwable on run 3 of 20 retries with a 4000 ms delay that applies to the whole
        // group. On run 20 of 20 the job cancels instead.
        RetryConstraint retry = job.shouldReRunOnThrowable(new Throwable(), 3, 20);
        assertTrue(retry.shouldRetry());
        assertEquals(4000L, (long) retry.getNewDelayInMs());
        assertTrue(retry.willApplyNewDelayToGroup());
        assertEquals(RetryConstraint.CANCEL, job.shouldReRunOnThrowable(new Throwable(), 20, 20));
    }

    @Test
    public void localPriceIsUploadedWithTheWineAndTheRemoteIdKept() throws Exception {
        Price paid = new Price();
        paid.setAmount(25f);
        paid.setCurrency("EUR");
        // The insert fills in paid's id, which the user vintage then refers to.
        DatabaseHelper.getPriceDao().insert(paid);
        UserVintage uv = new UserVintage();
        uv.user_id = USER;
        uv.vintage_id = 1020L;
        uv.price_id = paid.getId();
        DatabaseHelper.getUserVintageDao().insert(uv);

        runToEnd(new SyncUserVintageJob(uv));
        // Saving posts the local id of the user vintage that was synced.
        assertEquals(uv.local_id, next(UserVintageSaved.class).localId);
        UserVintage stored = DatabaseHelper.getUserVintageDao().load(uv.local_id);
        // The local price link survives the sync, while the row gains the backend id used below.
        assertEquals(paid.getId(), stored.price_id);
        JsonObject remote = backend.store.get("user_vintages", stored.getId());
        // The uploaded record carries the price amount 25 inside a nested price object.
        assertEquals(25.0, remote.getAsJsonObject("price").get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void reviewCountsInTheStyleAtOnceAndIsUploadedWithTheWine() throws Exception {
        Wine wine = new Wine();
        wine.id = 10L;
        wine.style_id = 1L;
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.id = 1000L;
        vintage.wine_id = 10L;
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        UserVintage uv = new UserVintage();
        uv.user_id = USER;
        uv.vintage_id = 1000L;
        DatabaseHelper.getUserVintageDao().insert(uv);
        Review review = new Review();
        review.setRating(4f);
        review.setNote("Dark fruit");
        review.setVintageId(1000L);

        // The constructor counts the rating in the user's style for wine 10 at once: style 1 with
        // an average of 4, before the job runs.
        SaveReviewJob job = new SaveReviewJob(uv, review);
        // unique() relies on this being the only style row in the database.
        UserWineStyle style = DatabaseHelper.getUserWineStyleDao().queryBuilder().unique();
        assertEquals(Long.valueOf(1L), style.style_id);
        assertEquals(4f, style.ratings_average, 0.001f);

        runToEnd(job);
        // The updated vintage event comes before the styles event. next() would drop the second if
        // it were posted first.
        assertEquals(Long.valueOf(1000L), next(WineVintageUpdated.class).vintageId);
        next(UserWineStylesLoaded.class);
        Review stored = DatabaseHelper.getReviewDao().load(review.getLocal_id());
        assertEquals("Dark fruit", backend.store.get("reviews", stored.getId()).get("note").getAsString());
        // The local review gets the backend id, and the user vintage links to that same review.
        assertEquals(stored.getId(), DatabaseHelper.getUserVintageDao().load(uv.local_id).getLocal_review().getId());
    }

    @Test
    public void aReviewWhoseWineTheBackendRefusesIsTriedAgain() throws Exception {
        UserVintage uv = new UserVintage();
        uv.user_id = USER;
        // Vintage 999999 is one the backend refuses, so onRun throws.
        uv.vintage_id = 999999L;
        DatabaseHelper.getUserVintageDao().insert(uv);
        Review review = new Review();
        review.setRating(4f);
        review.setVintageId(999999L);
        SaveReviewJob job = new SaveReviewJob(uv, review);
        Throwable refused = null;
        try {
            // onRun is called directly on the test thread, so the thrown failure can be passed to
            // the retry rule by hand.
            job.onRun();
        } catch (Throwable t) {
            refused = t;
        }
        assertNotNull(refused);
        // Unlike the IOException case above, this failure on run 1 of 20 must be retried.
        assertTrue(job.shouldReRunOnThrowable(refused, 1, 20).shouldRetry());
    }

    @Test
    public void aSavedDrinkingWindowKeepsTheScannedWinesCorrectionsLink() throws Exception {
        JsonObject remote = new JsonObject();
        remote.addProperty("id", 9802L);
        remote.addProperty("user_id", USER);
        remote.addProperty("vintage_id", 1000L);
        backend.store.put("user_vintages", remote);
        DrinkingWindow window = new DrinkingWindow();
        DatabaseHelper.getDrinkingWindowDao().insert(window);
        UserVintage uv = new UserVintage();
        uv.id = 9802L;
        uv.user_id = USER;
        // corrections_id 70 stands for the link the scanned wine already had. Saving the window
        // must not clear it.
        uv.corrections_id = 70L;
        uv.setDrinkingWindow(window);
        DatabaseHelper.getUserVintageDao().insert(uv);

        runToEnd(new SaveDrinkingWindowJob(uv));
        assertEquals(Long.valueOf(70L), DatabaseHelper.getUserVintageDao().load(uv.local_id).corrections_id);
    }

    @Test
    public void signedInUserIsRefreshedAndStored() throws Exception {
        // The job is queued like any other job; the stats event signals that the user has been
        // refreshed.
        MainApplication.jobManager.addJobInBackground(new UserRefreshEvent());
        next(UserStatsUpdatedEvent.class);
        assertEquals("Ida Lund", DatabaseHelper.getUserDao().load(USER).getAlias());
    }

    @Test
    public void loadedUsersStylesArePostedMostRatedFirst() throws Exception {
        for (long styleId = 1; styleId <= 2; styleId++) {
            UserWineStyle style = new UserWineStyle();
            style.user_id = 5L;
            style.style_id = styleId;
            // Style 1 gets a ratings count of 1 and style 2 a count of 2, so the most-rated-first
            // order puts style 2 first.
            style.ratings_count = (int) styleId;
            DatabaseHelper.getUserWineStyleDao().insert(style);
        }
        MainApplication.jobManager.addJobInBackground(new UserLoadedEvent(5L));
        AdventureEvent event = next(AdventureEvent.class);
        assertEquals(5L, event.userId);
        // User 5's two styles arrive in one AdventureEvent, most rated first.
        assertEquals(Long.valueOf(2L), event.styles.get(0).style_id);
        assertEquals(2, event.styles.size());
    }

    @Test
    public void usersWinesAreDownloadedAndTheDownloadFlagsCleared() throws Exception {
        JsonObject uv = new JsonObject();
        uv.addProperty("user_id", USER);
        uv.addProperty("vintage_id", 1010L);
        backend.store.put("user_vintages", uv);
        // The flag is set beforehand, so the assertion at the end can show that the job cleared
        // it.
        CoreApplication.getPreferences().edit().putBoolean("DOWNLOADING_USER_WINE_DATA_STARTED", true).commit();

        MainApplication.jobManager.addJobInBackground(new DownloadUserWineDataJob());
        next(WineDataEvent.class);
        // The downloaded wine is expected to be the first row of the user vintage table.
        UserVintage stored = DatabaseHelper.getUserVintageDao().queryBuilder().list().get(0);
        assertEquals(Long.valueOf(1010L), stored.vintage_id);
        // The job stores the vintage's details from the backend as well as the user vintage.
        assertEquals("Grand Vin 2014", DatabaseHelper.getVintageDao().load(1010L).getName());
        // The next update time must lie in the future, under the key built from the user id, here
        // next_update_time_9.
        assertTrue(CoreApplication.getPreferences().getLong("next_update_time_" + USER, 0) > System.currentTimeMillis());
        // getBoolean defaults to true here, so the check passes only if the job wrote false
        // explicitly.
        assertTrue(!CoreApplication.getPreferences().getBoolean("DOWNLOADING_USER_WINE_DATA_STARTED", true));
    }

    @Test
    public void matchedScanResultReachesTheScanAndItsWine() throws Exception {
        JsonObject remote = new JsonObject();
        remote.addProperty("id", 9800L);
        remote.addProperty("user_id", USER);
        remote.addProperty("upload_status", "Completed");
        remote.addProperty("match_status", "Matched");
        remote.addProperty("vintage_id", 1020L);
        backend.store.put("label_scans", remote);
        LabelScan scan = new LabelScan();
        scan.setId(9800L);
        scan.setMatch_status(MatchStatus.Analyzing);
        // The local scan has backend id 9800 and is still Analyzing, while the backend already
        // reports it as Matched.
        DatabaseHelper.getLabelScanDao().insert(scan);
        UserVintage uv = new UserVintage();
        uv.user_id = USER;
        // The user vintage is tied to the scan by its local id, and has no vintage of its own yet.
        uv.local_label_id = scan.getLocal_id();
        DatabaseHelper.getUserVintageDao().insert(uv);

        // Only the backend id 9800 is given; the first argument is null.
        MainApplication.jobManager.addJobInBackground(new ScanUploadTask(null, Collections.singletonList(9800L)));
        LabelScanEvent event = next(LabelScanEvent.class);
        assertEquals(MatchStatus.Matched, event.labelScans.get(0).getMatch_status());
        // The matched vintage 1020 is copied onto the wine that was linked to the scan.
        assertEquals(Long.valueOf(1020L), DatabaseHelper.getUserVintageDao().load(uv.local_id).getVintage_id());
    }

    @Test
    public void labelScanPollWaitsWhileMatchingAndStoresTheMatch() throws Exception {
        JsonObject remote = new JsonObject();
        remote.addProperty("id", 9801L);
        remote.addProperty("processing_id", "scan-9801");
        remote.addProperty("user_id", USER);
        remote.addProperty("upload_status", "Uploading");
        remote.addProperty("match_status", "Analyzing");
        remote.addProperty("label_vintage_id", 1000L);
        backend.store.put("label_scans", remote);
        LabelScan scan = new LabelScan();
        // The local scan has no backend id; it is matched to the backend record through processing
        // id scan-9801.
        scan.setProcessing_id("scan-9801");
        scan.setMatch_status(MatchStatus.Analyzing);
        DatabaseHelper.getLabelScanDao().insert(scan);

        LabelScanPollJob job = new LabelScanPollJob(0, "scan-9801", USER);
        runToEnd(job);
        // The test expects the job to end on its second run, after the first found the scan still
        // analyzing.
        assertEquals(2, job.getCurrentRunCount());
        ScanResultEvent result = next(ScanResultEvent.class);
        assertEquals(scan.getLocal_id(), result.localId);
        assertTrue(result.matched);
        LabelScan stored = DatabaseHelper.getLabelScanDao().load(scan.getLocal_id());
        // The stored scan takes on the backend id 9801, and the label's vintage 1000 is stored
        // with its name.
        assertEquals(Long.valueOf(9801L), stored.getId());
        assertEquals("Reserva Tinto 2015", DatabaseHelper.getVintageDao().load(1000L).getName());
    }

    @Test
    public void sharedLabelImageIsUploadedAndItsMatchPolled() throws Exception {
        File image = new File(CoreApplication.instance.getFilesDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 PNG in the app's files dir serves as the shared label image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri shared = new Uri.Builder().scheme("soltator").authority("scan")
                .appendQueryParameter("scan_label_url", Uri.fromFile(image).toString())
                .appendQueryParameter("scan_mode", "SINGLE").build();

        MainApplication.jobManager.addJobInBackground(new ScanLabelImageJob(shared));
        // The scan event, carrying a file that exists, comes before the match result, so it is
        // awaited first.
        assertTrue(next(LabelScanEvent.class).file.exists());
        // By the time of the first event, the job has stored exactly one label scan.
        LabelScan scan = DatabaseHelper.getLabelScanDao().queryBuilder().unique();
        ScanResultEvent result = next(ScanResultEvent.class);
        assertEquals(scan.getLocal_id(), result.localId);
        assertTrue(!result.matched);
        // The image gets no match, and the stored scan is marked Failed.
        assertEquals(MatchStatus.Failed, DatabaseHelper.getLabelScanDao().load(scan.getLocal_id()).getMatch_status());
    }

    @Test
    public void exploredWinesAreStoredAndPostedForTheirBand() throws Exception {
        // The class passed as the last argument comes back as the result's target.
        ExploreWinesJob job = new ExploreWinesJob(null, null, null, JobsTest.class);
        job.setPaging(0, 10, 1);
        MainApplication.jobManager.addJobInBackground(job);
        ExploreResultEvent result = next(ExploreResultEvent.class);
        assertEquals(JobsTest.class, result.target);
        // The result must hold more than one vintage.
        assertTrue(result.vintages.size() > 1);
        // The first vintage of the result is stored in the database under its id, with the same
        // name.
        assertEquals(result.vintages.get(0).getName(), DatabaseHelper.getVintageDao().load(result.vintages.get(0).getId()).getName());
    }
}
