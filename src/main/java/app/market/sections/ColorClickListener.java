/*
 * Handles a tap on one color in the guide's color picker. It logs the choice with the adapter's
 * step number, stores the color in the band's shared selections and persists them. It then
 * restyles the tapped item and refreshes the band.
 */
package app.market.sections;

import android.view.View;

import com.android.soltator.databasemanager.othermodels.Color;

public class ColorClickListener implements View.OnClickListener {
    public final Color color;
    public final GuideBand.ColorAdapter adapter;
    public final GuideBand.GuideItemAdapter.ItemHolder itemHolder;

    public ColorClickListener(GuideBand.ColorAdapter adapter, Color color, GuideBand.GuideItemAdapter.ItemHolder itemHolder) {
        this.adapter = adapter;
        this.color = color;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        GuideBand.logOptionOn(adapter.band, this.color.name(), adapter.getViewType());
        adapter.band.selections.selectedColor = color;
        adapter.band.saveSelections(adapter.band.selections);
        // The color was just stored, so this comparison is true and the item is styled as
        // selected.
        adapter.styleItem(itemHolder, adapter.band.selections.selectedColor.equals(color));
        adapter.band.refresh();
    }
}
