/*
 * Builds the profile's adventures row as one item of the host adapter (d_2). b() reports one row
 * when the adventures list is non-empty and zero otherwise. onBindViewHolder hangs a shared
 * CardsAdapter on the row's inner RecyclerView, laid out vertically when expanded is set and
 * horizontally otherwise. Each card binds its badge through Picasso and its progress text. A tap
 * goes through openAdventure, which starts AdventureActivity with only the adventure's id, so that
 * screen reads the adventure back from its own store.
 */
package feature.wine.adventures.binders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import h.x.a.d_2;
import soltator.com.wine_adventure.activities.AdventureActivity;

/**
 * The profile's adventures row: a horizontal strip of adventure cards (badge and progress), or a
 * list of all of them once expanded; a card opens the adventure's screen. The row shows only
 * when there are adventures.
 */
public class AdventuresBinder extends h.x.a.b<AdventuresBinder.Holder> {

    public final d_2 adapter;
    public final FragmentActivity activity;
    public final Long userId;
    public boolean expanded;
    /**
     * Starts empty rather than null, and b() still checks for null, so assigning null hides the
     * row instead of throwing.
     */
    public List<UserAdventure> adventures = new ArrayList<>();
    /**
     * One adapter instance serves the binder's whole life, and each bind reattaches the same one.
     */
    public CardsAdapter cardsAdapter;

    public AdventuresBinder(d_2 adapter, FragmentActivity activity, Long userId) {
        super(adapter);
        this.adapter = adapter;
        this.activity = activity;
        this.userId = userId;
        this.cardsAdapter = new CardsAdapter();
    }

    @Override
    public int b() {
        // Example: three adventures give 1 and the row shows; an empty or null list gives 0.
        return adventures != null && !adventures.isEmpty() ? 1 : 0;
    }

    /** Redraws the row after the adventures changed. */
    public void notifyDataChanged() {
        refresh();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_adventures, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A new layout manager is made on each bind, so flipping expanded and binding again
        // switches the strip between a horizontal scroll and a vertical list.
        holder.cards.setLayoutManager(new LinearLayoutManager(activity,
                expanded ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        holder.cards.setAdapter(cardsAdapter);
    }

    /** Opens the adventure's screen (start or vote, chapters). */
    public static void openAdventure(Context context, UserAdventure item) {
        // Only the id travels in the intent, and AdventureActivity finishes at once if its lookup
        // by this id finds nothing.
        context.startActivity(new Intent(context, AdventureActivity.class).putExtra("ARG_ADVENTURE_ID", item.adventure.id));
    }

    /** Views of the adventures row. */
    public static class Holder extends RecyclerView.ViewHolder {
        final RecyclerView cards;

        Holder(View view) {
            super(view);
            cards = view.findViewById(R.id.adventure_cards);
        }
    }

    /** One card per adventure: badge image and percent done. */
    public static class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {
        public List<UserAdventure> items = new ArrayList<>();
        public boolean expanded;

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }

        public void setItems(List<UserAdventure> items) {
            // The list is kept by reference, not copied; notifyDataSetChanged then rebinds every
            // card.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_adventure_card, parent, false));
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            UserAdventure item = items.get(position);
            holder.progress.setText(holder.itemView.getResources().getString(R.string.profile_adventure_progress,
                    item.adventure.completedProgress));
            // With no badge URL the pending request is cancelled and the image cleared, or a
            // recycled card could still show, or later receive, another adventure's badge.
            if (item.adventure.image != null && item.adventure.image.badge != null) {
                Picasso.get().load(item.adventure.image.badge).into(holder.badge);
            } else {
                Picasso.get().cancelRequest(holder.badge);
                holder.badge.setImageDrawable(null);
            }
            // The listener captures this position's item, so it is reset on every bind to keep a
            // recycled card from opening the adventure it showed before.
            holder.itemView.setOnClickListener(v -> openAdventure(v.getContext(), item));
        }

        /** Views of one card. */
        public static class CardHolder extends RecyclerView.ViewHolder {
            final ImageView badge;
            final TextView progress;

            CardHolder(View view) {
                super(view);
                badge = view.findViewById(R.id.adventure_badge);
                progress = view.findViewById(R.id.adventure_progress);
            }
        }
    }
}
