/*
 * Tracks whether a horizontal list keeps coming to rest on its last item. When scrolling stops
 * there, sectionIndex steps from 0 to 1 and turns loading off. On the next stop at the end it
 * steps from 1 to 2 and turns loading back on, then stays at 2. Stopping anywhere else resets it
 * to 0.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

public class TopListScrollListener extends RecyclerView.OnScrollListener {

    public final RecommendedMlSection owner;
    public final PromosSection.PromosViewHolder holder;

    public TopListScrollListener(RecommendedMlSection recommendedMlSection, PromosSection.PromosViewHolder holder) {
        this.owner = recommendedMlSection;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With no adapter there is no item count to compare against.
        if(owner.adapter == null) {
            return;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Positions come from the holder's list, cast to LinearLayoutManager, not from the
            // list that raised the event.
            LinearLayoutManager layoutManager = (LinearLayoutManager) holder.recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // Advance the state each time the list comes to rest on its last item.
            if (lastVisibleItem == owner.adapter.getItemCount() - 1) {
                RecommendedMlSection.getSectionKey();
                if (owner.sectionIndex == 0) {
                    CollectionHelper.setLoadingEnabled(false, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.sectionIndex = 1;
                } else if (owner.sectionIndex == 1) {
                    CollectionHelper.setLoadingEnabled(true, org.greenrobot.eventbus.EventBus.getDefault());
                    owner.sectionIndex = 2;
                }
            } else {
                RecommendedMlSection.getSectionKey();
                owner.sectionIndex = 0;
            }
        }
    }
}
