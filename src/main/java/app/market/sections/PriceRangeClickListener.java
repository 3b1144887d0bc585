/*
 * Handles a tap on one price-range option in the guide band: it logs the option with the item's
 * adapter position, makes this range the guide's selected price range, saves the selections,
 * restyles the item and refreshes the band.
 */
package app.market.sections;

import android.view.View;

import androidx.core.util.Pair;

public class PriceRangeClickListener implements View.OnClickListener {
    public final GuideBand.PriceRangeAdapter rangeHolder;
    public final Pair<Integer, Integer> priceRange;
    public final GuideBand.GuideItemAdapter.ItemHolder itemHolder;

    public PriceRangeClickListener(GuideBand.PriceRangeAdapter rangeHolder, GuideBand.GuideItemAdapter.ItemHolder itemHolder, Pair<Integer, Integer> priceRange) {
        this.rangeHolder = rangeHolder;
        this.itemHolder = itemHolder;
        this.priceRange = priceRange;
    }

    @Override
    public void onClick(View v) {
        String position = Integer.toString(itemHolder.getAdapterPosition());
        rangeHolder.getViewType();
        GuideBand.logOptionOn(rangeHolder.guideBand, position, 3);
        rangeHolder.guideBand.selections.selectedPriceRange = priceRange;
        rangeHolder.guideBand.saveSelections(rangeHolder.guideBand.selections);
        // The selection was just set to this range, so the item is styled as selected.
        rangeHolder.styleItem(itemHolder, priceRange.equals(rangeHolder.guideBand.selections.selectedPriceRange));
        rangeHolder.guideBand.refresh();
    }
}
