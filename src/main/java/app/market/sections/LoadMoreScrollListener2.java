/*
 * Watches the wines list of a ComputationalTopListAdapter. Each time scrolling stops with the last
 * item visible, it posts a load-more event on the default EventBus. band.selectedLevel counts
 * these posts: level 0 posts postLoadMoreEvent(false) and moves to 1, level 1 posts
 * postLoadMoreEvent(true) and moves to 2, and from 2 on nothing is posted. Stopping anywhere short
 * of the end resets the level to 0, so the sequence can start over.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

public class LoadMoreScrollListener2 extends RecyclerView.OnScrollListener {

    public final ComputationalTopListAdapter band;
    public final ComputationalTopListAdapter.TopListViewHolder viewHolder;

    public LoadMoreScrollListener2(ComputationalTopListAdapter band, ComputationalTopListAdapter.TopListViewHolder viewHolder) {
        this.band = band;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Acts only once scrolling has settled and the band has an adapter. The cast below
        // requires the wines list to use a LinearLayoutManager.
        if (band.adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.wines.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // For example, with 10 items the last index is 9. A partly shown last item already
            // counts as visible.
            if (lastVisibleItemPosition == band.adapter.getItemCount() - 1) {
                ComputationalTopListAdapter.getAnalyticsPrefix();

                // Dispatch event
                switch (band.selectedLevel) {
                    case 0: {
                        CollectionHelper.postLoadMoreEvent(false, org.greenrobot.eventbus.EventBus.getDefault());
                        band.selectedLevel = 1;
                        break;
                    }
                    case 1: {
                        CollectionHelper.postLoadMoreEvent(true, org.greenrobot.eventbus.EventBus.getDefault());
                        band.selectedLevel = 2;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                ComputationalTopListAdapter.getAnalyticsPrefix();
                // Resets the level whenever the list rests before its end.
                band.selectedLevel = 0;
            }
        }
    }
}
