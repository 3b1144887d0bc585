/*
 * Handles a per-card review request: the first review returned is stored in the owner's
 * reviewsByCard map under the card item, and that card's row in the super card adapter is redrawn.
 */
package app.market.sections;

import com.android.vivino.restmanager.vivinomodels.ReviewBackend;

import java.util.List;

public class ReviewLoadCallback implements retrofit2.Callback<List<ReviewBackend>> {
    public final BandsAdapter.SuperCardItem key;
    public final BandsAdapter.SuperCardAdapter holder;
    public final BandsAdapter owner;

    public ReviewLoadCallback(BandsAdapter owner, BandsAdapter.SuperCardItem key, BandsAdapter.SuperCardAdapter holder) {
        this.owner = owner;
        this.key = key;
        this.holder = holder;
    }

    @Override
    public void onResponse(retrofit2.Call<List<ReviewBackend>> call, retrofit2.Response<List<ReviewBackend>> response) {
        // A null or unsuccessful response, an empty list or a failure leaves the map unchanged and
        // redraws nothing.
        if (response != null && response.isSuccessful()) {
            final List<ReviewBackend> reviewBackends = response.body();

            if (reviewBackends != null && !reviewBackends.isEmpty()) {
                this.owner.reviewsByCard.put(this.key, reviewBackends.get(0));
                // The index is looked up when the response arrives, in the adapter's own list.
                this.holder.notifyItemChanged(this.holder.items.indexOf(key));
            }
        }
    }

    @Override
    public void onFailure(retrofit2.Call<List<ReviewBackend>> call, Throwable t) {
    }
}
