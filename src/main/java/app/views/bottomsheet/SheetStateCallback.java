/*
 * Acts as the behavior callback of a PickerSheet. Each state change goes to every callback in the
 * sheet's list and then to its single listener, if one is set. Slide events go only to the list.
 */
package app.views.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/** Hands the sheet's state changes to its callbacks and its listener. */
public class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final PickerSheet sheet;

    public SheetStateCallback(PickerSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Iterating over a copy lets a callback add or remove callbacks while the event is being
        // handed out, without a ConcurrentModificationException.
        for (BottomSheetBehavior.BottomSheetCallback callback : new ArrayList<>(sheet.callbacks)) {
            callback.onStateChanged(bottomSheet, newState);
        }
        if (sheet.listener != null) {
            sheet.listener.onStateChanged(bottomSheet, newState);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        for (BottomSheetBehavior.BottomSheetCallback callback : new ArrayList<>(sheet.callbacks)) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }
}
