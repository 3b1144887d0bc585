/*
 * Observer that copies a TextWidget's text into the primary input, moves the caret to the end and
 * applies the widget's state to the reply box views.
 */
package app.support.picker;

import com.google.android.material.textfield.TextInputEditText;

import app.support.widget.TextWidget;
import app.support.widget.WidgetObserver;

public class InputTextHandler implements WidgetObserver {
    public final ReplyBoxState controller;
    public InputTextHandler(ReplyBoxState controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object o) {
        TextWidget event = (TextWidget) o;
        ReplyBoxViews view = controller.views;
        view.primaryInput.setText(event.getText());
        TextInputEditText editText = view.primaryInput;
        // setText resets the selection, so the caret is moved after the last character; for five
        // characters it lands at index 5, and further typing appends.
        editText.setSelection(editText.getText().length());
        controller.views.applyPrimaryState(event.state);
    }
}
