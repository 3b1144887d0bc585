package app.location;

import android.content.Intent;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.activities.ExploreResultsActivity;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import java.util.ArrayList;

import app.filter.model.FilterKind;
import app.filter.model.WineFilter;

/**
 * Helpers of a wine explorer search and its filter pages: the taste part of a search (acidity,
 * fizziness, intensity, sweetness, tannin) and the title of each filter.
 */
public class SearchIntentBuilder {

    /** Posted when a filter chip changed the search; carries the changed search. */
    public static class FilterChangedEvent {
        public final WineFilter filterType;
        public final WineExplorerSearch search;

        public FilterChangedEvent(WineFilter filterType, WineExplorerSearch search) {
            this.filterType = filterType;
            this.search = search;
        }
    }

    /**
     * The explore search screen for these filters (each may be null): wine styles, types, grapes,
     * foods, countries and regions, the lowest average rating and ratings count, the price range,
     * a wine the results are like (left out of them) and the filter the search is about.
     */
    public static Intent createIntent(ArrayList<Long> styleIds, ArrayList<WineType> wineTypes, ArrayList<Long> grapeIds,
                                      ArrayList<Long> foodIds, ArrayList<String> countryCodes, ArrayList<Long> regionIds,
                                      Float minRating, Integer minRatingsCount, Float minPrice, Float maxPrice, Long wineId,
                                      FilterKind mainFilter) {
        Intent intent = new Intent(CoreApplication.instance, ExploreResultsActivity.class);
        intent.putExtra("styles", styleIds);
        intent.putExtra("types", wineTypes);
        intent.putExtra("grapes", grapeIds);
        intent.putExtra("foods", foodIds);
        intent.putStringArrayListExtra("countries", countryCodes);
        intent.putExtra("regions", regionIds);
        intent.putExtra("min_rating", minRating);
        intent.putExtra("min_ratings_count", minRatingsCount);
        intent.putExtra("price_min", minPrice);
        intent.putExtra("price_max", maxPrice);
        intent.putExtra("wine_id", wineId);
        if (mainFilter != null) {
            intent.putExtra("main_filter", mainFilter);
        }
        return intent;
    }

    /** True when any taste dimension of the search is set. */
    public static boolean hasTasteFilter(WineExplorerSearch search) {
        return search != null && (search.getAcidity() != null || search.getFizziness() != null
                || search.getIntensity() != null || search.getSweetness() != null || search.getTannin() != null);
    }

    /** Clears every taste dimension of the search. */
    public static void clearTasteFilter(WineExplorerSearch search) {
        search.setAcidity(null);
        search.setFizziness(null);
        search.setIntensity(null);
        search.setSweetness(null);
        search.setTannin(null);
    }

    /** The icon of a filter's tab. */
    public static int getIconResource(WineFilter filter) {
        return filter == WineFilter.TASTE ? R.drawable.ic_filter_taste : R.drawable.ic_filter;
    }

    /** The plural title of a filter ("Grapes"). */
    public static int getTitleRes(WineFilter filter) {
        switch (filter) {
            case TYPE:
                return R.string.filter_types;
            case STYLE:
                return R.string.filter_styles;
            case TASTE:
                return R.string.filter_tastes;
            case COUNTRY:
                return R.string.filter_countries;
            case GRAPE:
                return R.string.filter_grapes;
            case PAIRING:
                return R.string.filter_foods;
            default:
                return R.string.filter_vintages;
        }
    }
}
