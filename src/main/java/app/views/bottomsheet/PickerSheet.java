package app.views.bottomsheet;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet over a window: the picker view in the sheet container of the wrapper
 * (a CoordinatorLayout), laid over the anchor view; the overlay covers the window, dimmed when
 * asked. callbacks and the listener hear the sheet's state changes.
 */
public class PickerSheet {
    public final View pickerView;
    public final Window window;
    public final View anchorView;
    public final View overlayView;
    public final ViewGroup wrapperView;
    public final FrameLayout sheetContainer;
    public final List<BottomSheetBehavior.BottomSheetCallback> callbacks = new ArrayList<>();
    public BottomSheetBehavior.BottomSheetCallback listener;
    /** Whether the header may switch to its search field (false while it shows it). */
    public boolean searchEnabled = true;
    private final float widthFactor;

    public PickerSheet(View pickerView, Window window, View anchorView, View overlayView, boolean dimBackground,
                       float widthFactor, ViewGroup wrapperView, FrameLayout sheetContainer) {
        this.pickerView = pickerView;
        this.window = window;
        this.anchorView = anchorView;
        this.overlayView = overlayView;
        this.widthFactor = widthFactor;
        this.wrapperView = wrapperView;
        this.sheetContainer = sheetContainer;
        if (dimBackground) {
            overlayView.setBackgroundColor(0x40000000);
        }
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return BottomSheetBehavior.from(sheetContainer);
    }

    public void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
    }

    public void setListener(BottomSheetBehavior.BottomSheetCallback listener) {
        this.listener = listener;
    }

    /** Lays the wrapper over the window's bottom, as wide (by the factor) and high as the anchor. */
    public void showAtAnchor() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (anchorView.getWidth() * widthFactor), anchorView.getHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.addContentView(wrapperView, params);
    }
}
