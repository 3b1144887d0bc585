/*
 * Watches the deals list in a PromosAdapter holder and, each time scrolling comes to rest on its
 * last item, posts an end-reached notice on the default EventBus. owner.offset serves as a counter
 * of consecutive stops at the end.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

public class MerchantsScrollListener extends RecyclerView.OnScrollListener {

    public final PromosAdapter.PromosViewHolder holder;
    public final PromosAdapter owner;

    public MerchantsScrollListener(PromosAdapter owner, PromosAdapter.PromosViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Does nothing until the deals adapter is set, and acts only when scrolling comes to rest.
        if (owner.dealsAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
            boolean lastItem = true;
            // The cast requires the list to use a LinearLayoutManager.
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) holder.wines.getLayoutManager();
            if (mLayoutManager.findLastVisibleItemPosition() == owner.dealsAdapter.getItemCount() - 1) {
                lastItem = true;
            } else {
                lastItem = false;
            }

            if (lastItem) {
                // Example: the first stop at the end sends onEndReached(false) and sets 1, the
                // second sends true and sets 2, later stops send nothing until a stop away from
                // the end resets it to 0.
                int position = owner.offset;
                if (position == 0) {
                    CollectionHelper.onEndReached(false, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.offset = 1;
                } else if (position == 1) {
                    CollectionHelper.onEndReached(true, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.offset = 2;
                }
            } else {
                owner.offset = 0;
            }

        }
    }
}
