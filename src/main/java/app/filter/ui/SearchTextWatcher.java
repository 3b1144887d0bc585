/*
 * Reruns the host's search on each change to a filter search box and rebuilds the adapter's rows
 * from the result, keeping the current first row at the top. It also shows the clear button while
 * text is present.
 */
package app.filter.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.android.vivino.activities.FilterSelectActivity;

import java.util.List;

public class SearchTextWatcher implements TextWatcher {

    public final FilterFragment.FilterAdapter adapter;
    public final FilterFragment.FilterAdapter.SearchViewHolder holder;
    public final FilterSelectActivity.FilterItem item;

    public SearchTextWatcher(FilterFragment.FilterAdapter adapter, FilterFragment.FilterAdapter.SearchViewHolder holder, FilterSelectActivity.FilterItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            holder.clearButton.setVisibility(View.GONE);
        } else {
            holder.clearButton.setVisibility(View.VISIBLE);
        }
        // searchItems must return a mutable list, because the next line inserts into it.
        final List<FilterSelectActivity.FilterItem> filterItems = adapter.fragment.listener.searchItems(item.filterType, editable.toString());
        // The first row is read before the clear so it survives; the adapter must hold at least
        // one row.
        filterItems.add(0, adapter.items.get(0));
        // Clearing and refilling in place keeps the same list object that the adapter and fragment
        // share.
        adapter.items.clear();
        adapter.items.addAll(filterItems);
        adapter.notifyDataSetChanged();
    }
}
