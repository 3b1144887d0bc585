/*
 * Mirrors LoadMoreScrollListener for a BestOfStyleAdapter, using owner.selectedIndex as the stage
 * counter. The first idle stop at the last item posts end-reached false and the second posts true.
 * Further stops post nothing until scrolling rests elsewhere, which resets the counter to 0.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

public class LoadMoreScrollListenerAlt extends RecyclerView.OnScrollListener {
    public final BestOfStyleAdapter owner;
    public final BestOfStyleAdapter.BestOfStyleViewHolder holder;

    public LoadMoreScrollListenerAlt(BestOfStyleAdapter owner, BestOfStyleAdapter.BestOfStyleViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Nothing happens until the owner has an adapter, and only the idle state counts, so a
        // fling is judged once, after it settles.
        if (owner.adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The cast requires a LinearLayoutManager. With an empty list, both sides equal -1, so
            // it is treated as the end.
            if (((LinearLayoutManager) holder.wines.getLayoutManager()).findLastVisibleItemPosition() == owner.adapter.getItemCount() - 1) {
                // User is at the end of the list.

                BestOfStyleAdapter.getSectionKey();

                if (owner.selectedIndex == 0) {
                    CollectionHelper.postEndReached(false, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.selectedIndex = 1;
                } else if (owner.selectedIndex == 1) {
                    CollectionHelper.postEndReached(true, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.selectedIndex = 2;
                }
            } else {
                BestOfStyleAdapter.getSectionKey();

                // Reset.
                owner.selectedIndex = 0;
            }
        }
    }
}
