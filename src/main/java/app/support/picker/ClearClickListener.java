/*
 * A tap sets the picker screen's search field to empty text, whatever it held.
 */
package app.support.picker;

import android.view.View;

/** Empties the search field. */
public class ClearClickListener implements View.OnClickListener {
    private final ReplyPickerView screen;

    public ClearClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.searchField.setText("");
    }
}
