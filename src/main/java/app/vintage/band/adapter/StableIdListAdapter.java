/*
 * Collects band controllers as items of its superclass list and gives each row a stable id. Stable
 * ids are switched on in the constructor, before any binding happens.
 */
package app.vintage.band.adapter;

import h.x.a.b;
import h.x.a.d_2;
import app.market.sections.BandController;

import java.util.List;

public class StableIdListAdapter extends d_2 {
    public StableIdListAdapter() {
        setHasStableIds(true);
    }

    public void addItem(BandController item) {
        // Each controller is cast to b; one that is not a b throws ClassCastException.
        b binder = (b) item;
        a_4.add(binder);
    }

    @Override
    public long getItemId(int position) {
        String str = "getItemId: " + position;
        // The id is the view type times 100 plus a(position). For example, view type 3 with a
        // value of 7 gives 307.
        int itemId = (getItemViewType(position) * 100) + a(position);
        str = "itemId: " + itemId;
        return itemId;
    }

    public void addItems(List<BandController> items) {
        for (BandController item : items) {
            addItem(item);
        }
    }
}
