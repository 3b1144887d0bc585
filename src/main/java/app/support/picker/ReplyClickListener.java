package app.support.picker;

import android.view.View;

/** A tap on a date reply field opens the date picker. */
public class ReplyClickListener implements View.OnClickListener {
    private final ReplyPickerView screen;

    public ReplyClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.createDatePicker().show();
    }
}
