/*
 * Each search edit filters the options, shows either the list or the empty view, and toggles the
 * clear button.
 */
package app.support.picker;

import android.view.View;

/** Filters the picker's options by the search text; the empty view shows when none matches. */
public class SearchTextWatcher extends SimpleTextWatcher {
    private final ReplyPickerView screen;

    public SearchTextWatcher(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no options adapter yet, the edit is ignored, and the clear button stays as it is.
        if (screen.optionsAdapter == null) {
            return;
        }
        // A result of zero from filter hides the list and shows the empty view.
        if (screen.optionsAdapter.filter(s.toString()) == 0) {
            screen.optionsList.setVisibility(View.GONE);
            screen.emptyView.setVisibility(View.VISIBLE);
        } else {
            screen.showOptionsList();
        }
        screen.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
