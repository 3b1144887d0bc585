/*
 * Watches a TopBandAdapter's wine list and posts end-reached events through the default EventBus
 * when scrolling stops at the last item. owner.index counts the stops in stages: the first stop at
 * the end posts false and moves to 1, and the second posts true and moves to 2. Later stops at the
 * end post nothing. Stopping anywhere else resets index to 0.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final TopBandAdapter owner;
    public final TopBandAdapter.TopBandViewHolder holder;

    public LoadMoreScrollListener(TopBandAdapter owner, TopBandAdapter.TopBandViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (owner.adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
            // An empty list gives a last visible position of -1 and an item count minus one of -1,
            // so it counts as being at the end.
            if (((LinearLayoutManager) holder.wines.getLayoutManager()).findLastVisibleItemPosition() == owner.adapter.getItemCount() - 1) {
                // User is at the end of the list.

                TopBandAdapter.getSectionKey();

                if (owner.index == 0) {
                    CollectionHelper.postEndReached(false, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.index = 1;
                } else if (owner.index == 1) {
                    CollectionHelper.postEndReached(true, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.index = 2;
                }
            } else {
                TopBandAdapter.getSectionKey();

                // Reset.
                owner.index = 0;
            }
        }
    }
}
