/*
 * Serves the filter pages of a wine explorer search: a ViewPager of FilterFragment tabs calls this
 * activity, as its FilterListener, for each page's rows, for text matches and for style ratings.
 * The fragments reach the shared search through getSearch. onFilterChanged puts the current search
 * in as the OK result on creation, on each FilterChangedEvent and on a reset, so leaving without a
 * change still returns the incoming search. The options are built anew from the local database on
 * every call.
 */
package com.android.vivino.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Country;
import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.filter.model.WineFilter;
import app.filter.ui.FilterFragment;
import app.location.CountryNames;
import app.location.SearchIntentBuilder;

/**
 * Filter pages of a wine explorer search, one {@link FilterFragment} a tab. The options are the
 * wine types and the styles, countries, grapes, foods and vintage years the local database holds.
 * The search comes in as extra {@link #EXTRA_SEARCH} and goes back, changed, as the result under
 * the same key; extra {@link #EXTRA_FILTER} picks the first page shown.
 */
public class FilterSelectActivity extends AppCompatActivity implements FilterFragment.FilterListener {

    /**
     * This is the same key as the we_search extra that ExploreResultsActivity reads, so a search
     * passes both ways under it.
     */
    public static final String EXTRA_SEARCH = "we_search";
    public static final String EXTRA_FILTER = "filter_type";
    /** Chips shown before the show-all row; the rest open in its place. */
    static final int SHOWN_CHIPS = 8;
    /**
     * The tabs appear in this order. EXTRA_FILTER is looked up here, and a filter that is not
     * listed leaves the first tab shown.
     */
    static final WineFilter[] PAGES = {WineFilter.TYPE, WineFilter.STYLE, WineFilter.COUNTRY, WineFilter.GRAPE, WineFilter.PAIRING, WineFilter.VINTAGE};

    /** One row of a filter page; viewType is the row's layout, value the option it stands for. */
    public static class FilterItem {
        /**
         * Fixed negative ids mark the search, header, show-all and no-results rows. Chip ids are
         * built in getItemsFor.
         */
        public long id;
        public int viewType;
        public String text;
        public WineFilter filterType;
        /**
         * For a chip this is the chosen option. For the show-all row it is the list of chips past
         * SHOWN_CHIPS. Other rows hold null.
         */
        public Object value;
        public Drawable drawable;
        public Integer iconRes;
        public Integer selectedIconRes;

        public FilterItem(long id, int viewType, String text, WineFilter filterType, Object value) {
            this.id = id;
            this.viewType = viewType;
            this.text = text;
            this.filterType = filterType;
            this.value = value;
        }
    }

    public WineExplorerSearch search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The search is set before super.onCreate, which may restore the pager's fragments.
        search = (WineExplorerSearch) getIntent().getSerializableExtra(EXTRA_SEARCH);
        if (search == null) {
            search = new WineExplorerSearch();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_select);
        ViewPager pager = findViewById(R.id.pager);
        // Pages are created on demand from PAGES, and each title comes from the same filter's
        // title resource.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public Fragment getItem(int position) {
                return FilterFragment.newInstance(PAGES[position]);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(SearchIntentBuilder.getTitleRes(PAGES[position]));
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        WineFilter first = (WineFilter) getIntent().getSerializableExtra(EXTRA_FILTER);
        // Selects the tab of EXTRA_FILTER. A missing extra or a filter not in PAGES leaves page 0
        // shown.
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == first) {
                pager.setCurrentItem(i);
            }
        }
        // Setting the result now means that backing out without a change returns the search as it
        // came, not RESULT_CANCELED.
        onFilterChanged();
        // The subscription lasts for the activity's whole life, not only while it is visible;
        // onDestroy ends it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A chip changed the search: it is the result from now on. */
    @Subscribe
    public void onEvent(SearchIntentBuilder.FilterChangedEvent event) {
        onFilterChanged();
    }

    @Override
    public WineExplorerSearch getSearch() {
        return search;
    }

    @Override
    public String[] getSelectedCountries() {
        // The country codes are returned in the search's own order.
        return search.getCountry_codes().toArray(new String[0]);
    }

    @Override
    public boolean isLoaded() {
        // The options come straight from the database, so the pages never wait on loading.
        return true;
    }

    /** Search row (all but types), header, the first chips and a show-all row holding the rest. */
    @Override
    public List<FilterItem> getFilterOptions(WineFilter filter) {
        // For example, ten style chips give the search row, the header, the first 8 chips and then
        // a show-all row holding the last 2. With 8 or fewer chips, all of them show and there is
        // no show-all row. Type pages have no search row.
        List<FilterItem> items = new ArrayList<>();
        String title = getString(SearchIntentBuilder.getTitleRes(filter));
        if (filter != WineFilter.TYPE) {
            items.add(new FilterItem(-1, R.layout.filter_search_item, getString(R.string.filter_search_hint, title.toLowerCase()), filter, null));
        }
        items.add(new FilterItem(-2, R.layout.filter_header_item, getString(R.string.filter_popular), filter, null));
        List<FilterItem> chips = getItemsFor(filter);
        if (chips.size() > SHOWN_CHIPS) {
            items.addAll(chips.subList(0, SHOWN_CHIPS));
            // The rest is copied into its own list, because subList is only a view on chips.
            items.add(new FilterItem(-3, R.layout.filter_show_all_item, null, filter, new ArrayList<>(chips.subList(SHOWN_CHIPS, chips.size()))));
        } else {
            items.addAll(chips);
        }
        return items;
    }

    /** Every option of a filter as a chip. */
    @Override
    public List<FilterItem> getItemsFor(WineFilter filter) {
        List<FilterItem> chips = new ArrayList<>();
        // The filter's ordinal fills the bits from 40 up and the option's id the bits below, which
        // keeps chips of different filters apart while option ids stay below 2^40. For example,
        // ordinal 2 and id 7 give 2 * 2^40 + 7.
        long base = (long) filter.ordinal() << 40;
        switch (filter) {
            case TYPE:
                for (WineType type : WineType.values()) {
                    // UNKNOWN is never offered as a chip.
                    if (type != WineType.UNKNOWN) {
                        chips.add(chip(base + type.number(), ErrorParser.getWineTypeName(type, this), filter, type));
                    }
                }
                break;
            case STYLE:
                for (WineStyle style : DatabaseHelper.getWineStyleDao().loadAll()) {
                    chips.add(chip(base + style.getId(), style.getName(), filter, style));
                }
                break;
            case COUNTRY:
                for (Country country : DatabaseHelper.getCountryDao().loadAll()) {
                    // A country without a stored name falls back to the name looked up for its
                    // code.
                    String name = country.getName() != null ? country.getName() : CountryNames.getName(country.getCode());
                    // The code's hash taken as an unsigned 32-bit value stays below bit 40, inside
                    // this filter's range.
                    chips.add(chip(base + (country.getCode().hashCode() & 0xffffffffL), name, filter, country));
                }
                break;
            case GRAPE:
                for (Grape grape : DatabaseHelper.getGrapeDao().loadAll()) {
                    chips.add(chip(base + grape.getId(), grape.getName(), filter, grape));
                }
                break;
            case PAIRING:
                for (Food food : DatabaseHelper.getFoodDao().loadAll()) {
                    chips.add(chip(base + food.getId(), food.getName(), filter, food));
                }
                break;
            case VINTAGE:
                // Only four-digit years count. The set drops duplicates, and the chips run from
                // the newest year down.
                TreeSet<Integer> years = new TreeSet<>();
                for (Vintage vintage : DatabaseHelper.getVintageDao().loadAll()) {
                    if (vintage.getYear() != null && vintage.getYear().matches("\\d{4}")) {
                        years.add(Integer.valueOf(vintage.getYear()));
                    }
                }
                for (Integer year : years.descendingSet()) {
                    chips.add(chip(base + year, String.valueOf(year), filter, year));
                }
                break;
            default:
                break;
        }
        return chips;
    }

    static FilterItem chip(long id, String text, WineFilter filter, Object value) {
        return new FilterItem(id, R.layout.filter_chip_item, text, filter, value);
    }

    /** Sets the search as the result. */
    @Override
    public void onFilterChanged() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SEARCH, search));
    }

    @Override
    public void onFiltersReset() {
        // A reset swaps in a new, empty search, so getSearch returns a different object
        // afterwards.
        search = new WineExplorerSearch();
        onFilterChanged();
    }

    /** The user's own average for a style chip, null for other chips or unrated styles. */
    @Override
    public Float getRating(WineFilter filter, FilterItem item) {
        if (filter != WineFilter.STYLE) {
            return null;
        }
        // Looks up the current user's row for this style. The chip's value must be a WineStyle,
        // which every STYLE chip from getItemsFor holds.
        List<UserWineStyle> styles = DatabaseHelper.getUserWineStyleDao().queryBuilder()
                .where(UserWineStyleDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()),
                        UserWineStyleDao.Properties.Style_id.eq(((WineStyle) item.value).getId())).list();
        // When several rows match, the first one's average is used.
        return styles.isEmpty() ? null : styles.get(0).getRatings_average();
    }

    /** Chips whose text holds the typed text (any case); a no-results row when none does. */
    @Override
    public List<FilterItem> searchItems(WineFilter filter, String text) {
        // The default locale lowercases both the query and the chip texts, so the comparison stays
        // consistent.
        String query = text.trim().toLowerCase(Locale.getDefault());
        List<FilterItem> found = new ArrayList<>();
        // An empty or blank query shows the page's normal rows.
        if (query.isEmpty()) {
            found.addAll(getFilterOptions(filter));
            // The search row of the options is kept by the caller.
            found.remove(0);
            return found;
        }
        for (FilterItem item : getItemsFor(filter)) {
            // The match is a case-insensitive substring, so for example "mal" finds a chip named
            // Malbec.
            if (item.text != null && item.text.toLowerCase(Locale.getDefault()).contains(query)) {
                found.add(item);
            }
        }
        if (found.isEmpty()) {
            // The no-results row carries the text as it was typed, before trimming.
            found.add(new FilterItem(-4, R.layout.filter_no_wines_made_the_cut_item, text, filter, null));
        }
        return found;
    }
}
