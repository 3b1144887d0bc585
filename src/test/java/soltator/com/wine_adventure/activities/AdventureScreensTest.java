package soltator.com.wine_adventure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.soltator.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.adventure.manager.AdventureManager;
import app.api.ApiProvider;
import feature.wine.adventures.binders.AdventuresBinder;

/** The quiz of a challenge (A9), opened from an adventure card, and the celebration screen (A8). */
@RunWith(RobolectricTestRunner.class)
public class AdventureScreensTest {

    private UserAdventure adventure;

    @Before
    public void holdAnAdventure() {
        adventure = ApiProvider.gson.fromJson("{\"adventure\":{\"id\":77,\"type\":\"AVAILABLE\",\"badgeImage\":\"file:///badge.png\",\"cardImage\":\"file:///card.png\",\"colors\":[\"#7a1f3d\",\"#f2c14e\"],"
                + "\"chapters\":[{\"id\":7,\"challenges\":[{\"id\":71,\"action\":\"QUIZ\",\"active\":true,\"answersRequired\":1,"
                + "\"questions\":[{\"text\":\"Which grape leads in Rioja reds?\",\"options\":[{\"text\":\"Tempranillo\",\"correct\":true},"
                + "{\"text\":\"Riesling\",\"correct\":false}]}]}]}]},\"progress\":{}}", UserAdventure.class);
        AdventureManager.getInstance().clear();
        AdventureManager.getInstance().updateAdventure(adventure);
        AdventureManager.getInstance().updateAllChapters();
    }

    private QuizActivity openQuizFromTheCard() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdventuresBinder.openQuiz(host, adventure);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(QuizActivity.class, started).setup().get();
    }

    private static void answer(QuizActivity quiz, int option) {
        RecyclerView pages = quiz.findViewById(R.id.recycler_view);
        ViewGroup options = pages.getChildAt(0).findViewById(R.id.question_options);
        options.getChildAt(option).performClick();
        quiz.findViewById(R.id.proceed_to_next_question).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rightAnswersCompleteTheChallengeOnce() {
        QuizActivity quiz = openQuizFromTheCard();
        assertEquals("1 of 1", ((TextView) quiz.findViewById(R.id.header)).getText().toString());

        answer(quiz, 0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.done).getVisibility());
        assertTrue(AdventureManager.hasCompletedChallenge(71, adventure));
        assertTrue(quiz.rewardGranted);
    }

    @Test
    public void wrongAnswersOfferARetryAndCompleteNothing() {
        QuizActivity quiz = openQuizFromTheCard();
        answer(quiz, 1);
        assertFalse(AdventureManager.hasCompletedChallenge(71, adventure));
        RecyclerView pages = quiz.findViewById(R.id.recycler_view);
        View result = pages.getChildAt(pages.getChildCount() - 1);
        assertEquals(View.VISIBLE, result.findViewById(R.id.retry_quiz).getVisibility());

        result.findViewById(R.id.retry_quiz).performClick();
        assertTrue(quiz.answers.isEmpty());
    }

    @Test
    public void celebrationShowsTheChallengeAndClosesWithOk() {
        Challenge challenge = adventure.adventure.chapters.get(0).challenges.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlurpActivity.class)
                .putExtra("ARG_WINE_USER_ADVENTURE", new ArrayList<>(Collections.singletonList(adventure)))
                .putExtra("ARG_CHALLENGE", new ArrayList<>(Collections.singletonList(challenge)));
        FlurpActivity flurp = Robolectric.buildActivity(FlurpActivity.class, intent).setup().get();
        // The chapter was unlocked moments ago, when the adventure was taken in.
        assertEquals(flurp.getString(R.string.flurp_chapter_unlocked),
                ((TextView) flurp.findViewById(R.id.flurp_title)).getText().toString());

        flurp.findViewById(R.id.flurp_button).performClick();
        assertTrue(flurp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flurp).getResultCode());
    }
}
