package app.market.sections;

import com.android.vivino.restmanager.vivinomodels.ReviewBackend;

import java.util.List;

/**
 * Stores the first review returned for one super card and refreshes only that card's row.
 */
public class ReviewLoadCallback implements t.d_2<List<ReviewBackend>> {
    public final SuperCardBand.SuperCardItem key;
    public final SuperCardBand.SuperCardAdapter holder;
    public final SuperCardBand owner;

    public ReviewLoadCallback(SuperCardBand owner, SuperCardBand.SuperCardItem key, SuperCardBand.SuperCardAdapter holder) {
        this.owner = owner;
        this.key = key;
        this.holder = holder;
    }

    @Override
    public void onResponse(t.b<List<ReviewBackend>> call, t.d0<List<ReviewBackend>> response) {
        // Unsuccessful or empty responses leave the card unchanged; onFailure ignores errors.
        if (response != null && response.a()) {
            final List<ReviewBackend> reviewBackends = response.b;

            if (reviewBackends != null && !reviewBackends.isEmpty()) {
                this.owner.reviewsByCard.put(this.key, reviewBackends.get(0));
                // The index is looked up when the response arrives, so the card's current position
                // is used.
                this.holder.notifyItemChanged(this.owner.cards.indexOf(key));
            }
        }
    }

    @Override
    public void onFailure(t.b<List<ReviewBackend>> call, Throwable t) {
    }
}
