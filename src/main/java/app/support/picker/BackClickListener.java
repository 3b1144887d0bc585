package app.support.picker;

import android.view.View;

/** Back from the search field to the header title, with every option shown. */
public class BackClickListener implements View.OnClickListener {
    private final ReplyPickerView screen;

    public BackClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.resetPickerHeader();
        screen.showOptionsList();
    }
}
