/*
 * A tap asks the picker sheet's BottomSheetBehavior to move to the collapsed state, and the
 * behavior then reports the new state to its registered callbacks.
 */
package app.support.picker;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Collapses the expanded picker sheet. */
public class CollapseClickListener implements View.OnClickListener {
    private final ReplyPickerView screen;

    public CollapseClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
