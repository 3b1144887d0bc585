package app.market.sections;

import android.view.View;

import e.i.h.b;

public class PriceRangeClickListener implements View.OnClickListener {
    public final MarketGuideBand.PriceRangeAdapter rangeHolder;
    public final b priceRange;
    public final MarketGuideBand.GuideItemAdapter.ItemHolder itemHolder;

    public PriceRangeClickListener(MarketGuideBand.PriceRangeAdapter rangeHolder, MarketGuideBand.GuideItemAdapter.ItemHolder itemHolder, b priceRange) {
        this.rangeHolder = rangeHolder;
        this.itemHolder = itemHolder;
        this.priceRange = priceRange;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it reflects the item's current place in the
        // adapter.
        String position = Integer.toString(itemHolder.getAdapterPosition());
        rangeHolder.getViewType();
        MarketGuideBand.logOptionOn(rangeHolder.guideBand, position, 3);
        // The selection is stored and saved before the highlight and the refresh, so both see the
        // new price range.
        rangeHolder.guideBand.selections.selectedPriceRange = priceRange;
        rangeHolder.guideBand.saveSelections(rangeHolder.guideBand.selections);
        rangeHolder.highlightItem(itemHolder, priceRange.equals(rangeHolder.guideBand.selections.selectedPriceRange));
        rangeHolder.guideBand.refresh();
    }
}
