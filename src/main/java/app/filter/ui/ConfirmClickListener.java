/*
 * Positive-button handler for the taste-filter warning dialog. It clears the taste filter from the
 * fragment's search, toggles the chosen item, redraws that row and posts a FilterChangedEvent on
 * the default EventBus.
 */
package app.filter.ui;

import android.content.DialogInterface;

import com.android.vivino.activities.FilterSelectActivity;

import app.location.SearchIntentBuilder;

import org.greenrobot.eventbus.EventBus;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final FilterFragment.FilterAdapter adapter;
    public final FilterSelectActivity.FilterItem item;
    public final int position;

    public ConfirmClickListener(FilterFragment.FilterAdapter adapter, FilterSelectActivity.FilterItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Runs before the toggle so the event posted below carries a search without the taste
        // filter.
        SearchIntentBuilder.clearTasteFilter(adapter.fragment.search);

        adapter.toggleFilter(item);
        adapter.notifyItemChanged(position);
        EventBus.getDefault().post(new SearchIntentBuilder.FilterChangedEvent(
                item.filterType,
                adapter.fragment.search));
    }
}
