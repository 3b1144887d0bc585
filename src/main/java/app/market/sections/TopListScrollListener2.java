/*
 * Watches the wines list in a TopListsAdapter holder and, each time scrolling comes to rest on its
 * last item, posts an end-reached notice on the default EventBus. owner.selectedIndex serves as a
 * counter of consecutive stops at the end.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

public class TopListScrollListener2 extends RecyclerView.OnScrollListener {

    public final TopListsAdapter.TopListViewHolder holder;
    public final TopListsAdapter owner;

    public TopListScrollListener2(TopListsAdapter owner, TopListsAdapter.TopListViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            boolean lastItem = true;
            // The cast requires the list to use a LinearLayoutManager.
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) holder.wines.getLayoutManager();
            // The item count comes from the scrolled view's own adapter, so one has to be set.
            if (mLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                lastItem = true;
            } else {
                lastItem = false;
            }

            if (lastItem) {
                TopListsAdapter.getTag();
                // Example: the first stop at the end sends onEndReached(false) and sets 1, the
                // next sends true and sets 2, further stops send nothing until a stop elsewhere
                // resets it to 0.
                int position = owner.selectedIndex;
                if (position == 0) {
                    CollectionHelper.onEndReached(false, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.selectedIndex = 1;
                } else if (position == 1) {
                    CollectionHelper.onEndReached(true, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.selectedIndex = 2;
                }
            } else {
                TopListsAdapter.getTag();
                owner.selectedIndex = 0;
            }
        }
    }
}
