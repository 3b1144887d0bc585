/*
 * Swaps the expanded header's title and buttons for a back button and a focused search field.
 */
package app.support.picker;

import android.view.View;

/** The search button turns the expanded header into a search field. */
public class SearchClickListener implements View.OnClickListener {
    private final ReplyPickerView screen;

    public SearchClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // When the flag is already cleared the tap is ignored, and clearing it below makes repeat
        // taps do nothing while the field shows.
        if (!screen.sheet.searchEnabled) {
            return;
        }
        screen.sheet.setSearchEnabled(false);
        screen.expandedHeaderText.setVisibility(View.GONE);
        screen.searchButton.setVisibility(View.GONE);
        screen.collapseButton.setVisibility(View.GONE);
        screen.backButton.setVisibility(View.VISIBLE);
        screen.searchField.setVisibility(View.VISIBLE);
        screen.searchField.requestFocus();
    }
}
