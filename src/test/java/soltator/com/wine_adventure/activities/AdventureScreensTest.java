/*
 * Drives the adventure screens under Robolectric against a `BackendServer` started once per class.
 * The backend holds one user with two wines, so the adventure feature is on for that user. Before
 * each test, the `ADVENTURE` JSON is parsed and set as the only adventure held by
 * `AdventureManager`. Some tests instead clear that adventure and open `MainActivity`, so the
 * profile shows what the app syncs from the backend. They then poll with `waitFor` until rows or
 * backend records appear. The helpers `openQuizFromTheChapter`, `answer` and `findText` click
 * through real views: chapter, then quiz, then result. They read the started intents from
 * Robolectric shadows instead of launching activities for real.
 */
package soltator.com.wine_adventure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.RuntimeEnvironment;

import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.ProgressStatus;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.adventure.manager.AdventureManager;
import app.api.ApiProvider;
import app.filter.ui.ProfileFragment;
import backend.BackendServer;
import backend.Store;

/**
 * The adventure screens from the own profile, the quiz of a challenge opened from
 * its chapter, and the celebration screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdventureScreensTest {

    /**
     * The user id written into the backend store and into the preferences as "userId", so the app
     * acts as this user.
     */
    private static final long USER = 9401L;
    /**
     * One adventure, 77, with one chapter, 7, holding one quiz challenge, 71. The challenge needs
     * one right answer to its single question, where option 0 is correct and option 1 is wrong.
     * `"progress":{}` is the substring a later test replaces to mark the challenge done.
     */
    private static final String ADVENTURE = "{\"adventure\":{\"id\":77,\"type\":\"AVAILABLE\",\"badgeImage\":\"file:///badge.png\",\"cardImage\":\"file:///card.png\",\"colors\":[\"#7a1f3d\",\"#f2c14e\"],"
            + "\"chapters\":[{\"id\":7,\"challenges\":[{\"id\":71,\"action\":\"QUIZ\",\"active\":true,\"answersRequired\":1,"
            + "\"questions\":[{\"text\":\"Which grape leads in Rioja reds?\",\"options\":[{\"text\":\"Tempranillo\",\"correct\":true},"
            + "{\"text\":\"Riesling\",\"correct\":false}]}]}]}]},\"progress\":{}}";
    private static BackendServer backend;
    private UserAdventure adventure;
    /**
     * Only set by the tests that open `MainActivity`.
     */
    private ActivityController<MainActivity> launcher;

    /** A user of two wines, so the adventure feature is on for them. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Two `user_vintages` rows for `USER` meet the two-wine condition named in the comment
        // above, so the profile offers adventures.
        backend = BackendServer.start();
        JsonObject user = new JsonObject();
        user.addProperty("id", USER);
        user.addProperty("alias", "Explorer");
        backend.store.put("users", user);
        for (long vintage : new long[]{1000L, 1010L}) {
            JsonObject wine = new JsonObject();
            wine.addProperty("user_id", USER);
            wine.addProperty("vintage_id", vintage);
            wine.addProperty("created_at", Store.now());
            backend.store.put("user_vintages", wine);
        }
    }

    @After
    public void close() {
        // JUnit makes a new instance per test, so this is null in tests that never open
        // `MainActivity`, and only that activity is torn down here.
        if (launcher != null) launcher.pause().stop().destroy();
    }

    @Before
    public void holdAnAdventure() {
        adventure = ApiProvider.gson.fromJson(ADVENTURE, UserAdventure.class);
        AdventureManager.getInstance().clear();
        AdventureManager.getInstance().updateAdventure(adventure);
        AdventureManager.getInstance().updateAllChapters();
    }

    /** Opens the quiz of the adventure's first chapter from that chapter's screen. */
    private static QuizActivity openQuizFromTheChapter(long adventureId, long chapterId) {
        // Builds the chapter screen with the ids in the intent extras, as a caller would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class)
                .putExtra("ARG_ADVENTURE_ID", adventureId).putExtra("ARG_CHAPTER_ID", chapterId);
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        ViewGroup challenges = chapter.findViewById(R.id.chapter_challenges);
        // Clicks every enabled challenge row, but only the first started intent is read below.
        // With the single challenge of the fixture, that is the quiz.
        for (int i = 0; i < challenges.getChildCount(); i++) {
            if (challenges.getChildAt(i).isEnabled()) challenges.getChildAt(i).performClick();
        }
        Intent started = shadowOf(chapter).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), started.getComponent().getClassName());
        // The quiz is built from the exact intent the chapter started, so the extras chosen by the
        // chapter are the ones under test.
        return Robolectric.buildActivity(QuizActivity.class, started).setup().get();
    }

    /** Runs the main looper until the condition holds (answers of the backend and jobs arrive on it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void profileOpensAnAdventureToStartWhoseRowGoesOnceStartedAndItsChapterQuizCompletesTheChallenge() throws Exception {
        AdventureManager.getInstance().clear();
        CoreApplication.getPreferences().edit().putLong("userId", USER).commit();
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = launcher.get().findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // The own profile, once the user (two wines) and the synced adventures are in, offers the one to start.
        String toStart = launcher.get().getResources().getQuantityString(R.plurals.profile_adventures_available, 1, 1);
        // A one-slot array lets the lambda pass the found view out, since a lambda can only use
        // effectively final locals.
        View[] row = new View[1];
        ProfileFragment profile = (ProfileFragment) launcher.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get();
        waitFor(() -> {
            // The modules come last in the profile's list.
            profile.recyclerView.scrollToPosition(profile.recyclerView.getAdapter().getItemCount() - 1);
            return (row[0] = findText(profile.recyclerView, toStart)) != null;
        });
        row[0].performClick();
        Intent opened = shadowOf(launcher.get()).getNextStartedActivity();
        AdventureActivity screen = Robolectric.buildActivity(AdventureActivity.class, opened).setup().get();
        assertEquals(1L, screen.userAdventure.adventure.id);

        // Starting the adventure hides the action button and moves it into the in-progress list.
        screen.findViewById(R.id.adventure_action).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.adventure_action).getVisibility());
        assertEquals(1, AdventureManager.getInstance().getInProgressAdventures().size());
        // Back on the profile, the started adventure is no longer offered to start.
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        profile.recyclerView.scrollToPosition(profile.recyclerView.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findText(profile.recyclerView, toStart));
        ViewGroup chapters = screen.findViewById(R.id.adventure_chapters);
        // Chapter 2 waits for the rating challenge of chapter 1.
        assertFalse(chapters.getChildAt(1).isEnabled());
        chapters.getChildAt(0).performClick();
        Intent chapterIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(11L, chapterIntent.getLongExtra("ARG_CHAPTER_ID", -1));
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, chapterIntent).setup().get();
        RecyclerView content = chapter.findViewById(R.id.chapter_content);
        assertEquals("Tempranillo", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(chapter.getResources().getStringArray(R.array.chapter_content_types)[0], ((TextView) content.getChildAt(2)).getText().toString());
        // Three items fill one row of the 24-unit grid.
        assertEquals(8, ((GridLayoutManager) content.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));

        // Adventure 1 and chapter 11 come from the backend data, so the quiz there completes
        // challenge 112.
        QuizActivity quiz = openQuizFromTheChapter(1L, 11L);
        answer(quiz, 0);
        UserAdventure held = AdventureManager.getInstance().findUserAdventureById(1L);
        assertTrue(AdventureManager.hasCompletedChallenge(112, held));
        // The completion keeps the adventure started.
        assertEquals(ProgressStatus.STARTED, held.progress.status);
        // The backend write happens after the local update, so the test polls the store for the
        // user's record. That record must hold both 112 in `completed_challenge_ids` and status
        // "STARTED".
        waitFor(() -> backend.store.where("user_adventures", p -> Store.longOf(p, "user_id") == USER).stream()
                .anyMatch(p -> p.getAsJsonArray("completed_challenge_ids").contains(new JsonPrimitive(112))
                        && "STARTED".equals(Store.stringOf(p, "status"))));
    }

    @Test
    public void theProfileListsAPreviewAdventureWhoseVoteReachesTheBackend() throws Exception {
        JsonObject stored = backend.store.get("adventures", 2L);
        // The vote count is read before the screen opens, so the label and the later increase are
        // checked against the backend's own number.
        long votes = Store.longOf(stored, "totalVotes");
        CoreApplication.getPreferences().edit().putLong("userId", USER).commit();
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) launcher.get().findViewById(R.id.pager)).setCurrentItem(2);
        ProfileFragment profile = (ProfileFragment) launcher.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get();
        // The synced preview adventure is listed on the profile with the backend's vote count.
        String preview = launcher.get().getString(R.string.profile_adventure_preview, votes);
        View[] row = new View[1];
        // The same scroll-and-search polling as the first test, now for the preview label with
        // that count.
        waitFor(() -> {
            profile.recyclerView.scrollToPosition(profile.recyclerView.getAdapter().getItemCount() - 1);
            return (row[0] = findText(profile.recyclerView, preview)) != null;
        });
        row[0].performClick();
        AdventureActivity screen = Robolectric.buildActivity(AdventureActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        assertEquals(screen.getString(R.string.adventure_vote), ((TextView) screen.findViewById(R.id.adventure_action)).getText().toString());

        // Voting must show `votes + 1` at once and hide the button, before the backend answers.
        screen.findViewById(R.id.adventure_action).performClick();
        assertEquals(screen.getString(R.string.adventure_votes, votes + 1), ((TextView) screen.findViewById(R.id.adventure_votes)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.adventure_action).getVisibility());
        // The backend keeps the vote and counts it.
        waitFor(() -> backend.store.where("user_adventures", p -> Store.longOf(p, "user_id") == USER && Store.longOf(p, "adventure_id") == 2L).stream()
                .anyMatch(p -> "VOTED".equals(Store.stringOf(p, "status"))) && Store.longOf(stored, "totalVotes") == votes + 1);
    }

    /**
     * A depth-first search that returns the first `TextView` whose whole text equals `text`, or
     * null when no view in the tree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Picks the option at that index on the first quiz page, then proceeds. Idling one second of
     * looper time runs the delayed posts that move the quiz on.
     */
    private static void answer(QuizActivity quiz, int option) {
        RecyclerView pages = quiz.findViewById(R.id.recycler_view);
        ViewGroup options = pages.getChildAt(0).findViewById(R.id.question_options);
        options.getChildAt(option).performClick();
        quiz.findViewById(R.id.proceed_to_next_question).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rightAnswersCompleteTheChallengeOnce() {
        QuizActivity quiz = openQuizFromTheChapter(77L, 7L);
        // The fixture has one question, so the header reads 1 of 1.
        assertEquals("1 of 1", ((TextView) quiz.findViewById(R.id.header)).getText().toString());

        answer(quiz, 0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.done).getVisibility());
        // Checks the same `adventure` object given to the manager in `holdAnAdventure`, so the
        // completion must be recorded on that instance.
        assertTrue(AdventureManager.hasCompletedChallenge(71, adventure));
        assertTrue(quiz.rewardGranted);
    }

    @Test
    public void wrongAnswersOfferARetryAndCompleteNothing() {
        QuizActivity quiz = openQuizFromTheChapter(77L, 7L);
        // Option 1 is the wrong answer, and one right answer is required, so the challenge stays
        // open.
        answer(quiz, 1);
        assertFalse(AdventureManager.hasCompletedChallenge(71, adventure));
        RecyclerView pages = quiz.findViewById(R.id.recycler_view);
        // The result page is taken as the last child of the quiz pages.
        View result = pages.getChildAt(pages.getChildCount() - 1);
        assertEquals(View.VISIBLE, result.findViewById(R.id.retry_quiz).getVisibility());

        result.findViewById(R.id.retry_quiz).performClick();
        // Retrying must drop the given answers so the quiz starts over.
        assertTrue(quiz.answers.isEmpty());
    }

    @Test
    public void aChapterShowsItsQuizDoneOnceASyncReplacedTheCachedAdventure() {
        ActivityController<ChapterActivity> screen = Robolectric.buildActivity(ChapterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChapterActivity.class).putExtra("ARG_ADVENTURE_ID", 77L).putExtra("ARG_CHAPTER_ID", 7L)).setup();
        // A sync brings the adventure anew, with its quiz done, while the chapter is open.
        AdventureManager.getInstance().updateAdventure(ApiProvider.gson.fromJson(ADVENTURE.replace("\"progress\":{}",
                "\"progress\":{\"completed_challenge_ids\":[71]}"), UserAdventure.class));
        AdventureManager.getInstance().updateAllChapters();
        screen.pause().resume();
        // A completed challenge row is disabled, so it can no longer open the quiz.
        assertFalse(((ViewGroup) screen.get().findViewById(R.id.chapter_challenges)).getChildAt(0).isEnabled());
        screen.pause().stop().destroy();
    }

    @Test
    public void celebrationShowsTheChallengeAndClosesWithOk() {
        Challenge challenge = adventure.adventure.chapters.get(0).challenges.get(0);
        // Both extras are passed as one-element `ArrayList`s, which are `Serializable` and so fit
        // in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlurpActivity.class)
                .putExtra("ARG_WINE_USER_ADVENTURE", new ArrayList<>(Collections.singletonList(adventure)))
                .putExtra("ARG_CHALLENGE", new ArrayList<>(Collections.singletonList(challenge)));
        FlurpActivity flurp = Robolectric.buildActivity(FlurpActivity.class, intent).setup().get();
        // The chapter was unlocked moments ago, when the adventure was taken in.
        assertEquals(flurp.getString(R.string.flurp_chapter_unlocked),
                ((TextView) flurp.findViewById(R.id.flurp_title)).getText().toString());

        // The OK button alone must finish the screen with `RESULT_OK`.
        flurp.findViewById(R.id.flurp_button).performClick();
        assertTrue(flurp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flurp).getResultCode());
    }

    @Test
    public void celebrationLeadsOnToTheAdventureAndFinishesOnReturn() {
        Challenge challenge = adventure.adventure.chapters.get(0).challenges.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlurpActivity.class)
                .putExtra("ARG_WINE_USER_ADVENTURE", new ArrayList<>(Collections.singletonList(adventure)))
                .putExtra("ARG_CHALLENGE", new ArrayList<>(Collections.singletonList(challenge)));
        ActivityController<FlurpActivity> controller = Robolectric.buildActivity(FlurpActivity.class, intent).setup();
        FlurpActivity flurp = controller.get();
        // The open button starts the adventure screen for a result; idling one second runs
        // whatever that start is posted with.
        flurp.findViewById(R.id.flurp_open).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult opened = shadowOf(flurp).getNextStartedActivityForResult();
        assertEquals(FlurpActivity.FLURP_CODE, opened.requestCode);
        AdventureActivity screen = Robolectric.buildActivity(AdventureActivity.class, opened.intent).setup().get();
        assertEquals(77L, screen.userAdventure.adventure.id);

        // Even a canceled return from the adventure screen must finish the celebration with
        // `RESULT_OK`.
        shadowOf(flurp).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(flurp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flurp).getResultCode());
        controller.pause().stop().destroy();
    }
}
