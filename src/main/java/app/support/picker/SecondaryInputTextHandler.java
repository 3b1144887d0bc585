/*
 * Observer that mirrors a TextWidget into the secondary input: it sets the text, puts the caret at
 * the end and applies the event's state and detail to the reply box views.
 */
package app.support.picker;

import com.google.android.material.textfield.TextInputEditText;

import app.support.widget.TextWidget;
import app.support.widget.WidgetObserver;

public class SecondaryInputTextHandler implements WidgetObserver {
    public final ReplyBoxState controller;
    public SecondaryInputTextHandler(ReplyBoxState controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object o) {
        TextWidget event = (TextWidget) o;
        ReplyBoxViews view = controller.views;
        view.secondaryInput.setText(event.getText());
        TextInputEditText editText = view.secondaryInput;
        // setText resets the selection, so the caret is moved to the text length, letting the user
        // continue typing at the end.
        editText.setSelection(editText.getText().length());
        controller.views.applySecondaryState(event.state, event.detail);
    }
}
