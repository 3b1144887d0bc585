package app.core.common.filters;

import java.io.Serializable;
import java.util.Objects;

import app.explore.filters.FilterCategory;

/**
 * One filter of an explore search: its kind and the value's id in string form (a style or grape
 * id, a wine type number, a country code, a year, a taste dimension). Two items are equal when
 * kind and id are, whether selected or not.
 */
public class FilterItem implements Serializable {
    public final FilterCategory category;
    public final String id;
    public boolean selected;

    public FilterItem(FilterCategory category, String id, boolean selected) {
        this.category = category;
        this.id = id;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterItem && category == ((FilterItem) o).category && Objects.equals(id, ((FilterItem) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, id);
    }
}
