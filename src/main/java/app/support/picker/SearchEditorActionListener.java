package app.support.picker;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's search key closes the keyboard over the filtered options. */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final ReplyPickerView screen;

    public SearchEditorActionListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        screen.resetInput();
        return true;
    }
}
