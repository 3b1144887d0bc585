/*
 * Extends SearchFilterAdapter, reusing its filters list and listener, to draw each FilterItem as a
 * chip inflated from filter_chip_item. onBindViewHolder sets the chip's label from getName, hides
 * its rating area and picks the background by selected state. A tap flips selected, redraws that
 * chip, and reports the item and then the whole list to the listener. getName resolves the label
 * for each category from WineType, the WineStyle, Grape and Food DAOs, or CountryNames, and
 * otherwise uses the raw id.
 */
package app.core.common.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.soltator.android.R;

import java.util.List;

import app.common.ErrorParser;
import app.core.common.filters.FilterItem;
import app.db.DatabaseHelper;
import app.galmenia.SearchFilterAdapter;
import app.location.CountryNames;

/**
 * The filter chips of an explore results header, named from the local database. A tap turns a
 * chip on or off and tells the listener.
 */
public class ComparisonFilterAdapter extends SearchFilterAdapter {
    public final FragmentActivity activity;

    public ComparisonFilterAdapter(FragmentActivity activity, List<FilterItem> filters, FilterListener listener) {
        super(filters, listener);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the holder
        // keeps no view references, so the views are looked up again on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.filter_chip_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tap handler captures this item rather than the position, so it acts on the same
        // FilterItem even if rows move; the item's index is looked up only when the tap happens.
        final FilterItem item = filters.get(position);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getName(item));
        holder.itemView.findViewById(R.id.rating_container).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.container).setBackgroundResource(item.selected ? R.drawable.filter_chip_selected_background : R.drawable.filter_chip_background);
        holder.itemView.setOnClickListener(v -> {
            item.selected = !item.selected;
            // indexOf matches by category and id, the fields FilterItem.equals compares.
            notifyItemChanged(filters.indexOf(item));
            // The single change is reported first, then the full list.
            listener.onFilterSelected(item);
            listener.onFiltersChanged(filters);
        });
    }

    /** The shown name of a filter: the stored style, grape or food name, the type or country name, else the id. */
    public String getName(FilterItem item) {
        String name = null;
        switch (item.category) {
            case CATEGORYTYPE_WINES_TYPE:
                // The id holds the type number in decimal, so "2" gives WineType.get(2); a
                // non-numeric id throws NumberFormatException.
                WineType type = WineType.get(Integer.parseInt(item.id));
                name = type != null ? ErrorParser.getWineTypeName(type, activity) : null;
                break;
            case CATEGORYTYPE_WINES_STYLE:
                // Styles, grapes and foods are loaded by numeric id from the local database; a
                // missing row leaves name null, and a non-numeric id throws NumberFormatException
                // from Long.valueOf.
                WineStyle style = DatabaseHelper.getWineStyleDao().load(Long.valueOf(item.id));
                name = style != null ? style.getName() : null;
                break;
            case CATEGORYTYPE_GRAPE:
                Grape grape = DatabaseHelper.getGrapeDao().load(Long.valueOf(item.id));
                name = grape != null ? grape.getName() : null;
                break;
            case CATEGORYTYPE_FOOD:
                Food food = DatabaseHelper.getFoodDao().load(Long.valueOf(item.id));
                name = food != null ? food.getName() : null;
                break;
            case CATEGORYTYPE_COUNTRY:
                // The id is passed as it stands; a null result falls back to the id.
                name = CountryNames.getName(item.id);
                break;
            // Any other category shows its id.
            default:
                break;
        }
        return name != null ? name : item.id;
    }
}
