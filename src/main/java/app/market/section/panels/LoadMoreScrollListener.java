/*
 * Posts end-of-list events through the default EventBus when the owning SimilarWinesBand's list
 * stops on its last item. The stage counter is kept on the band, so listeners created on each
 * rebind share it.
 */
package app.market.section.panels;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

import org.greenrobot.eventbus.EventBus;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final SimilarWinesBand owner;
    public final SimilarWinesBand.SimilarWinesHolder holder;

    public LoadMoreScrollListener(SimilarWinesBand owner, SimilarWinesBand.SimilarWinesHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // This is checked only when scrolling stops, and the layout manager must be a
        // LinearLayoutManager or the cast fails. Stage 0 posts false and moves to 1, stage 1 posts
        // true and moves to 2, and stage 2 posts nothing. Stopping anywhere else resets the stage
        // to 0.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Post an event the first and the second time the last item is reached.
            if (((LinearLayoutManager) holder.recycler.getLayoutManager()).findLastVisibleItemPosition() == SimilarWinesBand.getAdapter(owner).getItemCount() - 1) {
                if (owner.scrollStage == 0) {
                    CollectionHelper.postEndReached(false, EventBus.getDefault());
                    owner.scrollStage = 1;

                } else if (owner.scrollStage == 1) {
                    CollectionHelper.postEndReached(true, EventBus.getDefault());
                    owner.scrollStage = 2;
                }

            } else {
                owner.scrollStage = 0;
            }
        }
    }
}
