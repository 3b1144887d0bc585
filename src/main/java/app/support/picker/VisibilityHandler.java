/*
 * Observer that shows or hides the primary and secondary inputs together, based on a
 * VisibilityWidget's visible flag.
 */
package app.support.picker;

import android.view.View;

import app.support.widget.VisibilityWidget;
import app.support.widget.WidgetObserver;

public class VisibilityHandler implements WidgetObserver {
    public final ReplyBoxState controller;
    public VisibilityHandler(ReplyBoxState controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object o) {
        VisibilityWidget event = (VisibilityWidget) o;
        ReplyBoxViews view = controller.views;
        if (event.visible) {
            view.primaryInput.setVisibility(View.VISIBLE);
            view.secondaryInput.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden inputs take up no layout space. Both
            // inputs always change together, never one alone.
            view.primaryInput.setVisibility(View.GONE);
            view.secondaryInput.setVisibility(View.GONE);
        }
    }
}
