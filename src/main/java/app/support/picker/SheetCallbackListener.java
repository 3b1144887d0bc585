/*
 * Reacts to the picker sheet's settled states by switching its header, and does nothing while the
 * sheet slides.
 */
package app.support.picker;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Follows the picker sheet: expanded, it shows the expanded header (ReplyPickerView.collapsePicker);
 * collapsed, the collapsed one (ReplyPickerView.expandPicker).
 */
public class SheetCallbackListener extends BottomSheetBehavior.BottomSheetCallback {
    private final ReplyPickerView screen;

    public SheetCallbackListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Without a sheet model the header is not touched.
        if (screen.sheet == null) {
            return;
        }
        // Only the expanded and collapsed states act, so the dragging, settling and hidden states
        // leave the header as it is.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            ReplyPickerView.collapsePicker(screen);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            ReplyPickerView.expandPicker(screen);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
