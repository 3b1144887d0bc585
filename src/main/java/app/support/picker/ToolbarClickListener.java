/*
 * Click listener that sets the screen's sheet behavior to state 3 on every click.
 */
package app.support.picker;

import android.view.View;

public class ToolbarClickListener implements View.OnClickListener {
    public final ReplyPickerView screen;
    public ToolbarClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.sheetBehavior.setState(3);
    }
}
