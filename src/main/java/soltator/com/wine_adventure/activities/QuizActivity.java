/*
 * Runs a challenge's multiple-choice quiz, one question per page, in a horizontal RecyclerView
 * that moves only under program control. Answers are kept in a Question-to-Option map.
 * onOptionSelected records a choice and points currentQuestionIndex at the next question. The
 * proceed button then scrolls there or, once past the end, shows the result position and, if
 * enough answers are correct, completes the challenge once with confetti. QuizAdapter calls back
 * for the selected option, the correct count, pass or fail, retry and review; analytics report
 * each answer and report pass or fail at most once each.
 */
package soltator.com.wine_adventure.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.WineAdventure.Adventure;
import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.Option;
import com.android.vivino.jsonModels.WineAdventure.Question;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.views.CircularProgressIndicator;
import com.android.vivino.views.ViewUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;

import app.analytics.MarketEvent.AnalyticsEvent;
import com.github.jinatonic.confetti.ConfettiManager;
import jp.wasabeef.blurry.Blurry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adventure.manager.AdventureManager;
import app.adventure.manager.ConfettiAnimator;

import adventure.adapters.QuizAdapter;
import adventure.adapters.QuizAnswerEvents;

import soltator.com.wine_adventure.R;

public class QuizActivity extends BaseActivity implements QuizAdapter.QuizAdapterListener, QuizAnswerEvents.QuizAnswerListener {

    public RelativeLayout rootContainer;
    public long adventureId;
    public Challenge challenge;

    public Toolbar toolbar;
    public QuizAdapter adapter;
    public long chapterId;
    /**
     * -1 means no next question is pending; otherwise this is the position the proceed button
     * moves to, which equals questions.length after the last question is answered.
     */
    public int currentQuestionIndex = -1;
    public final Map<Question, Option> answers = new HashMap<>();
    public Question[] questions;
    public ImageView headerImage;
    public RecyclerView recyclerView;
    public View proceedButton;
    public TextView headerText;
    /**
     * Read by the layout manager; while false, horizontal scrolling is refused.
     */
    public boolean scrolling = false;
    public CircularProgressIndicator progressIndicator;
    public View doneButton;
    /**
     * getAndSet lets only the first pass report through; nothing resets this flag.
     */
    public AtomicBoolean passReported = new AtomicBoolean(false);
    public AtomicBoolean failReported = new AtomicBoolean(false);
    /**
     * Ensures completeChallenge and the confetti run at most once per activity instance, even
     * after a retry.
     */
    public boolean rewardGranted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz);

        // Missing extras fall back to -1.
        adventureId = getIntent().getLongExtra("ARG_ADVENTURE_ID", -1);
        challenge = (Challenge) getIntent().getSerializableExtra("ARG_CHALLENGE");
        chapterId = getIntent().getLongExtra("ARG_CHAPTER_ID", -1);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
        }
        ViewUtils.setActionBarTypeface(this, toolbar);

        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // An adventure that is not in the manager closes the screen before any view is set up.
        Adventure adventure = AdventureManager.getInstance().findAdventureById(adventureId);
        if (adventure == null) {
            supportFinishAfterTransition();
            return;
        }

        rootContainer = (RelativeLayout) findViewById(R.id.root_container);
        progressIndicator = (CircularProgressIndicator) findViewById(R.id.circular_progress_indicator);
        progressIndicator.setVisibility(View.GONE);

        AdventureManager adventureManager = AdventureManager.getInstance();
        final int[] colors = adventureManager.parseColors(adventure);

        // The existing background cross-fades into a top-to-bottom gradient of the adventure's
        // colours over 300 ms.
        if (colors != null) {
            final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    rootContainer.getBackground(),
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            });
            transition.setCrossFadeEnabled(true);
            rootContainer.setBackground(transition);
            transition.startTransition(300);
        }

        proceedButton = findViewById(R.id.proceed_to_next_question);
        proceedButton.setVisibility(View.GONE);

        doneButton = findViewById(R.id.done);
        doneButton.setVisibility(View.GONE);

        headerText = (TextView) findViewById(R.id.header);
        headerImage = (ImageView) findViewById(R.id.header_image);

        if (adventure.image != null && adventure.image.large_background != null) {
            Picasso.get()
                    .load(adventure.image.large_background)
                    .into(headerImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The loaded drawable is replaced by a blurred copy of its bitmap,
                            // with radius 10 at half sampling, drawn into the same view.
                            Bitmap bitmap = ((BitmapDrawable) headerImage.getDrawable()).getBitmap();
                            Blurry.Composer builder = Blurry.with(headerImage.getContext());
                            builder.radius(10);
                            builder.sampling(2);
                            builder.from(bitmap).into(headerImage);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Swipes do nothing while this is false; only scrollToQuestion raises the flag.
                return scrolling;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // A challenge with no questions closes the screen.
        if (challenge.questions != null && challenge.questions.length > 0) {
            questions = challenge.questions;
        } else {
            supportFinishAfterTransition();
            return;
        }

        updateHeaderCounter();

        adapter = new QuizAdapter(this, challenge, questions, this, this);
        recyclerView.setAdapter(adapter);

        // With 3 questions, answering question 0 sets the index to 1, and a tap scrolls to page 1
        // and shows "2 of 3". The button stays hidden there unless that question is already
        // answered, as in review mode. Answering question 2 sets the index to 3, so the next tap
        // takes the completion branch.
        proceedButton.setOnClickListener(v -> {
            proceedButton.setVisibility(View.GONE);
            progressIndicator.setVisibility(View.GONE);

            //proceed to the next question
            if (currentQuestionIndex >= 0 && currentQuestionIndex < questions.length) {
                scrollToQuestion(currentQuestionIndex);
                headerText.setText(getString(R.string.x_of_y, currentQuestionIndex + 1, questions.length));

                if (answers.containsKey(questions[currentQuestionIndex])) {
                    proceedButton.setVisibility(View.VISIBLE);
                    currentQuestionIndex++;
                }
            } else { //quiz completed
                headerText.setText("");
                // Position questions.length is one past the last question.
                scrollToQuestion(questions.length);
                doneButton.setVisibility(View.VISIBLE);
                progressIndicator.setVisibility(View.VISIBLE);

                // The reward needs correct answers at or above answersRequired, and rewardGranted
                // blocks a second grant.
                if (!rewardGranted && getCorrectAnswerCount() >= challenge.answersRequired) {
                    rewardGranted = true;

                    final UserAdventure userAdventure = AdventureManager.getInstance().findUserAdventureById(adventureId);

                    AdventureManager.getInstance().completeChallenge(userAdventure, challenge);
                    // The percentage comes from the Adventure found in onCreate, read after
                    // completeChallenge has run.
                    progressIndicator.setPercentage(adventure.completedProgress);

                    rootContainer.post(() -> {
                        final ConfettiAnimator confettiAnimator = new ConfettiAnimator();
                        final ConfettiManager confettiAnimSet = confettiAnimator.createConfetti(this, rootContainer, 2);
                        confettiAnimSet.animate();
                    });
                }
            }
        });

        doneButton.setOnClickListener(v -> supportFinishAfterTransition());
    }

    /**
     * Resets the header to the first question of the total.
     */
    public final void updateHeaderCounter() {
        headerText.setText(getString(R.string.x_of_y, 1, questions.length));

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the scroll gate and smooth-scrolls to the index. After the medium animation time it
     * snaps exactly to the index, rebinds every page and closes the gate again.
     */
    public final void scrollToQuestion(final int index) {
        scrolling = true;

        recyclerView.smoothScrollToPosition(index);

        recyclerView.postDelayed(() -> {
            recyclerView.scrollToPosition(index);
            recyclerView.getAdapter().notifyDataSetChanged();

            scrolling = false;
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    public int getCorrectAnswerCount() {
        int right = 0;
        // Only answered questions are counted, so unanswered ones count as wrong.
        for (final Option o : answers.values()) {
            if (o.correct) {
                right++;
            }
        }

        return right;
    }

    @Override
    public Option getSelectedOption(final Question question) {
        // Returns null for a question that has no answer yet.
        return answers.containsKey(question) ? answers.get(question) : null;
    }

    @Override
    public void onOptionSelected(Question question, Option option) {
        // A second answer to the same question replaces the first.
        answers.put(question, option);
        adapter.notifyDataSetChanged();

        currentQuestionIndex = -1;
        // Points the index one past the answered question; if the question is not found the index
        // stays -1, and the next proceed tap takes the completion branch.
        for (int i = 0; i < questions.length; i++) {
            Question q = questions[i];
            if (q.equals(question)) {
                currentQuestionIndex = i + 1;
                break;
            }
        }

        proceedButton.setVisibility(View.VISIBLE);

        CoreApplication.instance.onTaskEvent(AnalyticsEvent.ADVENTURE_CHAPTER_ACTION, new Serializable[]{
                "action", "answer_question_quiz",
                "adventure_id", adventureId,
                "chapter_id", chapterId});
    }

    @Override
    public void onQuizPassed(int correct) {
        if (!passReported.getAndSet(true)) {
            CoreApplication.instance.onTaskEvent(AnalyticsEvent.ADVENTURE_CHAPTER_ACTION, new Serializable[]{
                    "action", "pass_quiz",
                    "correct_answers_count", correct,
                    "adventure_id", adventureId,
                    "chapter_id", chapterId});
        }
    }

    @Override
    public void onQuizFailed(int correct) {
        if (!failReported.getAndSet(true)) {
            CoreApplication.instance.onTaskEvent(AnalyticsEvent.ADVENTURE_CHAPTER_ACTION, new Serializable[]{
                    "action", "fail_quiz",
                    "correct_answers_count", correct,
                    "adventure_id", adventureId,
                    "chapter_id", chapterId});

        }
    }

    @Override
    public void onRetryQuiz() {
        progressIndicator.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        updateHeaderCounter();
        currentQuestionIndex = -1;
        answers.clear();
        scrollToQuestion(0);

        // Re-arms the fail report so a later failure is reported again; the pass flag stays set.
        failReported.compareAndSet(true, false);
    }

    @Override
    public void onReviewQuiz() {
        progressIndicator.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        updateHeaderCounter();
        // Review starts at index 0 with proceed visible; because each question is already
        // answered, each tap scrolls to it and advances the index.
        currentQuestionIndex = 0;
        proceedButton.setVisibility(View.VISIBLE);

        scrollToQuestion(0);
    }
}
