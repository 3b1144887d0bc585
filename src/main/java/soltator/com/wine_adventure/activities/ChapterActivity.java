/*
 * Resolves one chapter from AdventureManager by the two ids in its intent, records the opening and
 * turns the chapter's markdown into content items laid out on a grid. It also lists the chapter's
 * challenges as buttons. Content is built once in onCreate, while challenges are rebuilt on each
 * resume from a fresh lookup of the chapter, so a changed challenge shows its new state on return.
 * ContentAdapter renders plain markdown items as text and any other kind as a label picked by its
 * type.
 */
package soltator.com.wine_adventure.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.WineAdventure.Action;
import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.Chapter;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import org.commonmark.node.Node;
import org.commonmark.renderer.text.TextContentRenderer;

import java.util.ArrayList;
import java.util.List;

import app.adventure.manager.AdventureManager;
import app.adventure.manager.ChapterSpanSizeLookup;
import soltator.com.wine_adventure.models.ChapterContentItemBase;
import soltator.com.wine_adventure.models.Default;

/**
 * A chapter of an adventure (extras ARG_ADVENTURE_ID, ARG_CHAPTER_ID): its content items on the
 * 24-unit grid, then its challenges; an open quiz challenge opens its quiz.
 */
public class ChapterActivity extends BaseActivity {

    public long adventureId;
    public Chapter chapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        adventureId = getIntent().getLongExtra("ARG_ADVENTURE_ID", -1);
        // Either id, when missing, reads as -1, and an unknown chapter closes the screen before
        // tracking or layout run.
        chapter = AdventureManager.getInstance().findChapter(adventureId, getIntent().getLongExtra("ARG_CHAPTER_ID", -1));
        if (chapter == null) {
            finish();
            return;
        }
        AdventureManager.trackChapterOpened(adventureId, chapter.id);

        List<ChapterContentItemBase> items = new ArrayList<>();
        // A chapter without content gets an empty grid rather than a parse of null.
        if (chapter.content != null) {
            for (Node node : AdventureManager.parseContentItems(chapter.content)) {
                items.add(AdventureManager.parseChapterContent(node));
            }
        }
        RecyclerView content = findViewById(R.id.chapter_content);
        GridLayoutManager grid = new GridLayoutManager(this, AdventureManager.GRID_UNITS);
        // The span lookup takes the item count when it is built, and the item list is not changed
        // after this point.
        grid.setSpanSizeLookup(new ChapterSpanSizeLookup(items.size()));
        content.setLayoutManager(grid);
        content.setAdapter(new ContentAdapter(items));
    }

    @Override
    public void onResume() {
        super.onResume();
        // chapter is null here only when onCreate found no chapter.
        if (chapter != null) {
            Chapter latest = AdventureManager.getInstance().findChapter(adventureId, chapter.id);
            // A failed lookup keeps the previous chapter instead of blanking the list.
            if (latest != null) chapter = latest;
            bindChallenges();
        }
    }

    /** One row per challenge: done, or still open; an open quiz opens QuizActivity. */
    public void bindChallenges() {
        LinearLayout challenges = findViewById(R.id.chapter_challenges);
        // Cleared first, since every resume rebuilds the rows.
        challenges.removeAllViews();
        for (Challenge challenge : chapter.challenges) {
            Button row = new Button(this);
            row.setText(getString(challenge.active ? R.string.chapter_challenge_open : R.string.chapter_challenge_done, challenge.action.name()));
            // Only open quiz challenges are clickable; a done challenge, or an open one with
            // another action, shows its label but does nothing.
            row.setEnabled(challenge.active && Action.QUIZ.equals(challenge.action));
            // The challenge object itself travels in the intent along with both ids.
            row.setOnClickListener(v -> startActivity(new Intent(this, QuizActivity.class).putExtra("ARG_ADVENTURE_ID", adventureId)
                    .putExtra("ARG_CHALLENGE", challenge).putExtra("ARG_CHAPTER_ID", chapter.id)));
            challenges.addView(row);
        }
    }

    /** A content item: the text of a markdown node, or the name of a linked item's kind. */
    static class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<ChapterContentItemBase> items;

        ContentAdapter(List<ChapterContentItemBase> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            return new RecyclerView.ViewHolder(text) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChapterContentItemBase item = items.get(position);
            TextView text = (TextView) holder.itemView;
            if (item instanceof Default) {
                // A Default item's node is rendered to plain text through commonmark's text
                // renderer, which drops the markdown formatting.
                text.setText(TextContentRenderer.builder().build().render(((Default) item).node));
            } else {
                // The label is picked by enum ordinal, so chapter_content_types must list its
                // entries in ContentType's declaration order; ONE_VINTAGE, for example, reads
                // entry 1.
                text.setText(text.getResources().getStringArray(R.array.chapter_content_types)[item.type.ordinal()]);
            }
        }
    }
}
