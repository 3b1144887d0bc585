/*
 * Reports the end of an OnSaleBand's horizontal list through the default EventBus. When scrolling
 * stops (state 0, idle) with the last item visible, the first stop posts end-reached with false
 * and the next posts it with true, moving loadState from 0 to 1 to 2. Further stops at the end
 * post nothing until a stop away from the end resets loadState to 0.
 */
package app.market.section.panels;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

import org.greenrobot.eventbus.EventBus;

public class OnSaleScrollListener extends RecyclerView.OnScrollListener {
    public final OnSaleBand band;
    public final OnSaleBand.OnSaleViewHolder viewHolder;

    public OnSaleScrollListener(OnSaleBand onSaleBand, OnSaleBand.OnSaleViewHolder onSaleViewHolder) {
        this.band = onSaleBand;
        this.viewHolder = onSaleViewHolder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (OnSaleBand.getAdapter(band) != null) {
            if (newState == 0) {
                // Assumes the list uses a LinearLayoutManager; any other manager fails the cast.
                int l = ((LinearLayoutManager) viewHolder.similarWines.getLayoutManager()).findLastVisibleItemPosition();
                if (l == band.adapter.getItemCount() - 1) {
                    switch (band.loadState) {
                        case 0:
                            CollectionHelper.postEndReached(false, EventBus.getDefault());
                            band.loadState = 1;
                            break;
                        case 1:
                            CollectionHelper.postEndReached(true, EventBus.getDefault());
                            band.loadState = 2;
                            break;
                    }
                } else {
                    band.loadState = 0;
                }
            }
        }
    }
}
