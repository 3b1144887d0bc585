package app.market.sections;

import android.view.View;

import com.android.vivino.databasemanager.othermodels.TasteCharacteristic;

/**
 * Toggles one taste characteristic in the guide band's selections and saves after every change.
 */
public class TasteCharacteristicClickListener implements View.OnClickListener {
    public final GuideBand.TasteAdapter parentHolder;
    public final TasteCharacteristic characteristic;
    public final GuideBand.OptionAdapter.ItemHolder checkedView;

    public TasteCharacteristicClickListener(GuideBand.TasteAdapter parentHolder, TasteCharacteristic characteristic, GuideBand.OptionAdapter.ItemHolder checkedView) {
        this.parentHolder = parentHolder;
        this.characteristic = characteristic;
        this.checkedView = checkedView;
    }

    @Override
    public void onClick(View view) {
        if (!parentHolder.guideBand.selections.selectedTasteCharacteristics.contains(characteristic)) {
            String name = characteristic.name();
            parentHolder.getPosition();
            parentHolder.guideBand.logOption(name, 2);
            parentHolder.guideBand.selections.selectedTasteCharacteristics.add(characteristic);

            parentHolder.guideBand.saveSelections(parentHolder.guideBand.selections);

            // Checked only after an add, so a removal never triggers the limit. Reaching two
            // selections does not block further adds.
            if (parentHolder.guideBand.selections.selectedTasteCharacteristics.size() >= 2) {
                parentHolder.guideBand.onSelectionLimitReached();
            }
        } else {
            parentHolder.guideBand.selections.selectedTasteCharacteristics.remove(characteristic);
            parentHolder.guideBand.saveSelections(parentHolder.guideBand.selections);
        }

        // The check mark is read back from the set instead of being flipped, so the view always
        // matches the stored selections.
        parentHolder.setChecked(checkedView, parentHolder.guideBand.selections.selectedTasteCharacteristics.contains(characteristic));
    }
}
