/*
 * Watches the horizontal wine list of one editorial band. Each time scrolling settles, it stores
 * the first visible item in the section's scrollPositions under this band's position. When the
 * last item is visible at that moment, it also advances the section-wide pendingScroll counter.
 * While the list scrolls, it fades the band's description group as the accumulated horizontal
 * offset grows.
 */
package app.market.sections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import app.common.CollectionHelper;

public class BandScrollListener extends RecyclerView.OnScrollListener {

    public final EditorialTopList section;
    public final EditorialTopList.EditorialViewHolder holder;
    public final int position;
    public float scrollOffset = 0;

    public BandScrollListener(EditorialTopList section, EditorialTopList.EditorialViewHolder holder, int position) {
        this.section = section;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        if (holder.winesList.getAdapter() != null && newState == RecyclerView.SCROLL_STATE_IDLE) {

            // Store the last scrolling position of the adapter
            section.scrollPositions.put(position, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

            // Update the scroll status if we have hit the right edge
            if (((LinearLayoutManager) holder.winesList.getLayoutManager()).findLastVisibleItemPosition() == holder.winesList.getAdapter().getItemCount() - 1) {
                // pendingScroll counts idle stops at the right edge. The first stop posts a scroll
                // event with false and sets 1, the second posts true and sets 2, and later stops
                // post nothing until a stop away from the edge resets it to 0. The counter lives
                // on the section, so every band listener of that section shares it.
                if (section.pendingScroll == 0) {
                    CollectionHelper.postScrollEvent(false, EventBus.getDefault());
                    section.pendingScroll = 1;
                } else if (section.pendingScroll == 1) {
                    CollectionHelper.postScrollEvent(true, EventBus.getDefault());
                    section.pendingScroll = 2;
                }
            } else {
                section.pendingScroll = 0;
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollOffset += dx;
        // scrollOffset sums dx, so scrolling back lowers it. For example, a width of 400 and an
        // offset of 100 give 0.25 and a view alpha of 0.75; once the offset reaches the width, the
        // group stays fully transparent.
        float alpha = Math.min(scrollOffset / holder.descriptionGroup.getWidth(), 1);
        holder.descriptionGroup.setAlpha(1 - alpha);

        holder.descriptionGroup.getWidth();
    }
}
