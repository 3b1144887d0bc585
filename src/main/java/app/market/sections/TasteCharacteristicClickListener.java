/*
 * Toggles one taste characteristic in the guide band's selections when its item is clicked. Adding
 * logs the option, stores the characteristic and saves. Removing only saves. The item is then
 * restyled from the updated membership.
 */
package app.market.sections;

import android.view.View;

import com.android.soltator.databasemanager.othermodels.TasteCharacteristic;

public class TasteCharacteristicClickListener implements View.OnClickListener {
    public final GuideBand.TasteAdapter parentHolder;
    public final TasteCharacteristic characteristic;
    public final GuideBand.GuideItemAdapter.ItemHolder checkedView;

    public TasteCharacteristicClickListener(GuideBand.TasteAdapter parentHolder, TasteCharacteristic characteristic, GuideBand.GuideItemAdapter.ItemHolder checkedView) {
        this.parentHolder = parentHolder;
        this.characteristic = characteristic;
        this.checkedView = checkedView;
    }

    @Override
    public void onClick(View view) {
        // The contains check keeps the list free of duplicates, so each characteristic appears at
        // most once.
        if (!parentHolder.guideBand.selections.selectedTasteCharacteristics.contains(characteristic)) {
            String name = characteristic.name();
            parentHolder.getViewType();
            parentHolder.guideBand.logOption(name, 2);
            parentHolder.guideBand.selections.selectedTasteCharacteristics.add(characteristic);

            parentHolder.guideBand.saveSelections(parentHolder.guideBand.selections);

            // Refreshes only on adds that bring the count to two or more. For example, the second
            // and third picks each trigger a refresh, while removals never do.
            if (parentHolder.guideBand.selections.selectedTasteCharacteristics.size() >= 2) {
                parentHolder.guideBand.refresh();
            }
        } else {
            parentHolder.guideBand.selections.selectedTasteCharacteristics.remove(characteristic);
            parentHolder.guideBand.saveSelections(parentHolder.guideBand.selections);
        }

        // Styling reads membership after the change, so each click flips the item between checked
        // and unchecked looks.
        parentHolder.styleItem(checkedView, parentHolder.guideBand.selections.selectedTasteCharacteristics.contains(characteristic));
    }
}
