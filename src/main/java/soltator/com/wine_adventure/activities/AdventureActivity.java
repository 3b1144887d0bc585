/*
 * Looks up the user's adventure by the id in its intent and shows its badge once. Progress, votes,
 * the action button and one button per chapter are rebuilt by bind(), which runs on every resume
 * and after every action tap. bind() first re-reads the adventure from AdventureManager, so the
 * results of voting, starting or a chapter screen show on return.
 */
package soltator.com.wine_adventure.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vivino.jsonModels.WineAdventure.Chapter;
import com.android.vivino.jsonModels.WineAdventure.ProgressStatus;
import com.android.vivino.jsonModels.WineAdventure.Type;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;
import com.squareup.picasso.Picasso;

import app.adventure.manager.AdventureManager;

/**
 * One adventure of the user (extra ARG_ADVENTURE_ID, held by AdventureManager): badge, progress
 * and votes; a preview adventure can be voted for, another started; each unlocked chapter opens
 * its chapter screen.
 */
public class AdventureActivity extends BaseActivity {

    public UserAdventure userAdventure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adventure);
        // A missing extra reads as -1, and when no adventure is found the screen closes before any
        // view uses userAdventure.
        userAdventure = AdventureManager.getInstance().findUserAdventureById(getIntent().getLongExtra("ARG_ADVENTURE_ID", -1));
        if (userAdventure == null) {
            finish();
            return;
        }
        if (userAdventure.adventure.image != null && userAdventure.adventure.image.badge != null) {
            Picasso.get().load(userAdventure.adventure.image.badge).into((ImageView) findViewById(R.id.adventure_badge));
        }
        // A preview adventure takes a vote and any other is started; bind() right after picks up
        // whatever the manager now holds.
        findViewById(R.id.adventure_action).setOnClickListener(v -> {
            if (Type.PREVIEW.equals(userAdventure.adventure.type)) {
                AdventureManager.getInstance().voteAdventure(userAdventure);
            } else {
                AdventureManager.getInstance().startAdventure(userAdventure);
            }
            bind();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips rebinding when onCreate found no adventure.
        if (userAdventure != null) bind();
    }

    /** Shows the adventure as the app holds it now (the cache entry may have been replaced). */
    public void bind() {
        UserAdventure held = AdventureManager.getInstance().findUserAdventureById(userAdventure.adventure.id);
        // Keeps the old object when the lookup fails, so the screen still shows the last known
        // state.
        if (held != null) userAdventure = held;
        ProgressStatus status = userAdventure.progress.status;
        boolean preview = Type.PREVIEW.equals(userAdventure.adventure.type);
        ((TextView) findViewById(R.id.adventure_progress)).setText(getString(R.string.profile_adventure_progress,
                userAdventure.adventure.completedProgress));
        ((TextView) findViewById(R.id.adventure_votes)).setText(getString(R.string.adventure_votes,
                userAdventure.adventure.totalVotes != null ? userAdventure.adventure.totalVotes : 0));
        Button action = findViewById(R.id.adventure_action);
        action.setText(preview ? R.string.adventure_vote : R.string.adventure_start);
        // Hidden once the action has no more effect: a preview after the user voted, any other
        // adventure once started or completed. Example: a non-preview adventure with status
        // STARTED hides the button.
        action.setVisibility((preview ? ProgressStatus.VOTED.equals(status)
                : ProgressStatus.STARTED.equals(status) || AdventureManager.isCompleted(userAdventure)) ? View.GONE : View.VISIBLE);

        LinearLayout chapters = findViewById(R.id.adventure_chapters);
        // Cleared first, since bind() runs repeatedly and would otherwise stack duplicate chapter
        // buttons.
        chapters.removeAllViews();
        if (userAdventure.adventure.chapters == null) return;
        for (int i = 0; i < userAdventure.adventure.chapters.size(); i++) {
            Chapter chapter = userAdventure.adventure.chapters.get(i);
            Button button = new Button(this);
            // Chapters are labelled by position counting from 1, not by their ids.
            button.setText(getString(R.string.adventure_chapter, i + 1));
            button.setEnabled(chapter.unlocked);
            // chapter is a fresh local on each pass, so each button opens its own chapter, and a
            // locked chapter's disabled button takes no clicks.
            button.setOnClickListener(v -> startActivity(new Intent(this, ChapterActivity.class)
                    .putExtra("ARG_ADVENTURE_ID", userAdventure.adventure.id).putExtra("ARG_CHAPTER_ID", chapter.id)));
            chapters.addView(button);
        }
    }
}
