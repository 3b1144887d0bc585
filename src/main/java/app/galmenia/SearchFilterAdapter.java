package app.galmenia;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.common.filters.FilterItem;

/** A list of filter chips; the listener hears of each tap and of the whole list after it. */
public abstract class SearchFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FilterListener {
        void onFilterSelected(FilterItem item);

        void onFiltersChanged(List<FilterItem> filterItems);
    }

    public final List<FilterItem> filters;
    public final FilterListener listener;

    public SearchFilterAdapter(List<FilterItem> filters, FilterListener listener) {
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}
