package app.core.common.adapters;

import java.util.List;

import app.core.common.filters.FilterItem;

/** The screen behind an explore results list's filter header: price range and filter chips. */
public interface SearchFilterListener {
    void onMinPriceChanged(float priceMin);

    void onMaxPriceChanged(float priceMax);

    void onFilterSelected(FilterItem item);

    void onFiltersChanged(List<FilterItem> filterItems);
}
