/*
 * Scroll listener for a WineTypeBand's wine list that posts end-reached events to the default
 * EventBus in two stages, tracked in the band's scrollStage. A scroll that stops (state 0, idle)
 * with the last item visible posts false and sets the stage to 1. The next such stop posts true
 * and sets 2, and later stops post nothing. A stop anywhere else resets the stage to 0.
 */
package app.market.section.panels;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;

import org.greenrobot.eventbus.EventBus;

public class SimilarWinesScrollListener extends RecyclerView.OnScrollListener {
    public final WineTypeBand band;
    public final WineTypeBand.WineTypeHolder viewHolder;

    public SimilarWinesScrollListener(WineTypeBand wineTypeBand, WineTypeBand.WineTypeHolder similarWinesHolder) {
        this.band = wineTypeBand;
        this.viewHolder = similarWinesHolder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (WineTypeBand.getAdapter(band) != null) {
            if (newState == 0) {
                // The cast requires the list to use a LinearLayoutManager.
                int lastPos = ((LinearLayoutManager) viewHolder.wines.getLayoutManager()).findLastVisibleItemPosition();
                if (lastPos == band.adapter.getItemCount() - 1) {
                    switch (band.scrollStage) {
                        case 0:
                            CollectionHelper.postEndReached(false, EventBus.getDefault());
                            band.scrollStage = 1;
                            break;
                        case 1:
                            CollectionHelper.postEndReached(true, EventBus.getDefault());
                            band.scrollStage = 2;
                            break;
                    }
                } else {
                    band.scrollStage = 0;
                }
            }
        }
    }
}
