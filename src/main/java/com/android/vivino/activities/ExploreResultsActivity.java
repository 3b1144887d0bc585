/*
 * Builds a wine explorer search from the intent extras, runs it against the explore backend a page
 * of 25 at a time on a background thread, and shows the matched vintages with their prices and
 * first reviews. Every change of the search (a filter page result, a price bound, a chip) rebuilds
 * the adapter through runSearch and raises searchCount, so an answer from a thread started for an
 * older search is dropped on the main thread. The paging state (page, morePages) is written in
 * loadPage and read by the scroll listener, which asks for the next page only once the last row is
 * visible and the adapter is not already loading. Matched vintages are stored first and then read
 * back from the local database by id to build the rows.
 */
package com.android.vivino.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.MatchBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.views.FilterTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.ApiProvider;
import app.common.CollectionHelper;
import app.common.ErrorParser;
import app.core.common.adapters.SearchFilterListener;
import app.core.common.filters.FilterItem;
import app.db.DatabaseHelper;
import app.filter.model.WineFilter;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.vintage.band.adapter.SearchResultsAdapter;
import app.vintage.band.widgets.price.PriceFilterView;
import retrofit2.Response;

/**
 * Explore search results: wine cards ({@link SearchResultsAdapter}) under a filter header (a tab
 * per filter, the price range, the chosen filters as chips). A filter tab opens
 * {@link FilterSelectActivity} on the search; its result, a price or a chip change runs the search
 * again; scrolled to its end, the list loads the next page. Extras: the search as "we_search" (or its parts "types", "styles", "grapes", "foods",
 * "countries", "wine_years"), "main_filter", "price_min"/"price_max" (Float), "offer" (offers
 * only, the offers row on top), and fixed parts of the search: "regions", "min_rating", "min_ratings_count"
 * and "wine_id" (a wine the results are like, left out of them).
 */
public class ExploreResultsActivity extends AppCompatActivity implements SearchFilterListener, FilterTabLayout.IHelper {
    /**
     * Request code for FilterSelectActivity; onActivityResult takes a result only under this code.
     */
    static final int REQUEST_FILTERS = 1;
    /**
     * Wines asked for per page; explore also uses it to tell whether more pages match. For
     * example, page 1 with 60 matched gives 60 > 2 * 25, so a page 2 follows.
     */
    static final int PAGE_SIZE = 25;

    /**
     * The current search. Chips and prices change it in place, and a filter page result replaces
     * it. Each request works on a copy of it.
     */
    public WineExplorerSearch search;
    public SearchResultsAdapter adapter;
    RecyclerView list;
    /**
     * Fixed parts of the request read once from the extras; each is null when its extra is absent
     * and is sent with every page of every search.
     */
    List<Long> regionIds;
    Float minRating;
    Integer minRatingsCount;
    /**
     * Results whose wine has this id are dropped from every page.
     */
    Long likeWineId;
    /** Counts the searches run: an answer to an older one is dropped. */
    int searchCount;
    /** The last page asked for, and whether the backend matched more than the pages so far. */
    int page;
    /**
     * Set false at the start of each page load, so the scroll listener cannot ask for another page
     * until the answer is shown and sets it again.
     */
    boolean morePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_results);
        list = findViewById(R.id.recycler_view);
        // Each scroll checks for the end of the list; loadMoreAtEnd decides whether a page is
        // actually loaded.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreAtEnd();
            }
        });
        // Without extras an empty bundle is used, so every lookup below returns null and the
        // search starts empty.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        regionIds = (List<Long>) extras.getSerializable("regions");
        minRating = (Float) extras.getSerializable("min_rating");
        minRatingsCount = (Integer) extras.getSerializable("min_ratings_count");
        likeWineId = (Long) extras.getSerializable("wine_id");
        // A whole search in the extras wins; its parts are read from separate extras only when it
        // is absent.
        search = (WineExplorerSearch) extras.getSerializable("we_search");
        if (search == null) {
            search = new WineExplorerSearch();
            // addAll skips an absent extra rather than adding null, so each list keeps the new
            // search's own contents.
            addAll(search.getWine_types(), (List<WineType>) extras.getSerializable("types"));
            addAll(search.getWine_style_ids(), (List<Long>) extras.getSerializable("styles"));
            addAll(search.getGrape_ids(), (List<Long>) extras.getSerializable("grapes"));
            addAll(search.getFood_pairing_ids(), (List<Long>) extras.getSerializable("foods"));
            addAll(search.getCountry_codes(), extras.getStringArrayList("countries"));
            addAll(search.getWine_years(), (List<Integer>) extras.getSerializable("wine_years"));
            // The price bounds may stay null; runSearch then gives the adapter 0 and
            // PriceFilterView.MAX_PRICE instead.
            search.setPrice_range_minimum((Float) extras.getSerializable("price_min"));
            search.setPrice_range_maximum((Float) extras.getSerializable("price_max"));
        }
        runSearch();
    }

    /**
     * Appends from to to. A null from is ignored, while to must not be null.
     */
    static <T> void addAll(List<T> to, List<T> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    /** The adapter's arguments: the search and its parts as SearchResultsAdapter reads them. */
    Bundle arguments() {
        Bundle args = new Bundle();
        // main_filter is copied only when the intent carries it.
        if (getIntent().hasExtra("main_filter")) {
            args.putSerializable("main_filter", getIntent().getSerializableExtra("main_filter"));
        }
        // Each list goes in as a new ArrayList, so the bundle holds a Serializable snapshot that
        // later chip changes to the search do not alter.
        args.putSerializable("types", new ArrayList<>(search.getWine_types()));
        args.putSerializable("styles", new ArrayList<>(search.getWine_style_ids()));
        args.putSerializable("grapes", new ArrayList<>(search.getGrape_ids()));
        args.putSerializable("foods", new ArrayList<>(search.getFood_pairing_ids()));
        args.putStringArrayList("countries", new ArrayList<>(search.getCountry_codes()));
        args.putSerializable("wine_years", new ArrayList<>(search.getWine_years()));
        args.putSerializable("we_search", search);
        return args;
    }

    /** A new results list for the search, loading its first page. */
    public void runSearch() {
        // A fresh adapter for each search drops the rows of the previous one. The price slider
        // gets the search's bounds, or 0 and MAX_PRICE when they are unset.
        adapter = new SearchResultsAdapter(this, getSupportFragmentManager(), true, this, this,
                search.getPrice_range_minimum() != null ? search.getPrice_range_minimum() : 0f,
                search.getPrice_range_maximum() != null ? search.getPrice_range_maximum() : (float) PriceFilterView.MAX_PRICE,
                arguments(), FeedSource.MARKET);
        adapter.showLoadingRow = getIntent().getBooleanExtra("offer", false);
        // loadingMore stays true until the first page arrives, which keeps loadMoreAtEnd from
        // starting a second load meanwhile. showResults clears it while the adapter still has no
        // vintages.
        adapter.loadingMore = true;
        list.setAdapter(adapter);
        // The raised searchCount marks this search. Any page answer carrying an older count is
        // dropped in loadPage's UI step.
        loadPage(0, ++searchCount);
    }

    /** With the list's last row shown and more matched, the loading row and the next page. */
    void loadMoreAtEnd() {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Loads only when more pages matched, no load is running and the last visible row is the
        // adapter's last. For example, with 26 rows and row 25 visible, 25 >= 26 - 1 holds.
        if (morePages && !adapter.loadingMore && layout.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            adapter.showLoadingMore();
            // The next page keeps the current searchCount, so it is dropped if a new search starts
            // before it answers.
            loadPage(page + 1, searchCount);
        }
    }

    /** Runs the explore request for a page off the main thread and adds its wines to the list. */
    void loadPage(final int pageNumber, final int count) {
        // page and morePages are set on the main thread before the worker starts; morePages stays
        // false until this page's answer is shown.
        page = pageNumber;
        morePages = false;
        // The worker gets its own copy of the search's lists and prices, so chips changing the
        // search meanwhile do not alter the running request.
        final WineExplorerSearch query = new WineExplorerSearch();
        addAll(query.getWine_types(), search.getWine_types());
        addAll(query.getWine_style_ids(), search.getWine_style_ids());
        addAll(query.getGrape_ids(), search.getGrape_ids());
        addAll(query.getFood_pairing_ids(), search.getFood_pairing_ids());
        addAll(query.getCountry_codes(), search.getCountry_codes());
        addAll(query.getWine_years(), search.getWine_years());
        query.setPrice_range_minimum(search.getPrice_range_minimum());
        query.setPrice_range_maximum(search.getPrice_range_maximum());
        // Offer results ask the backend only for prices of kind xdo; other searches pass no price
        // kind.
        final boolean offer = getIntent().getBooleanExtra("offer", false);
        new Thread(() -> {
            List<Long> ids = new ArrayList<>();
            boolean more = false;
            PriceAvailabilityResponse prices = null;
            Map<Long, List<ReviewBackend>> reviews = null;
            try {
                // explore stores the matches and fills ids. Prices and reviews are fetched only
                // for a non-empty page.
                more = explore(query, pageNumber, ids, regionIds, minRating, minRatingsCount, likeWineId, offer ? PriceAvailabilityType.xdo : null);
                if (!ids.isEmpty()) {
                    prices = ActivityStore.fetchPriceAvailability(ids);
                    // Reviews for all the page's vintages come in one call, their ids joined by
                    // commas. An unsuccessful answer leaves the reviews null.
                    Response<Map<Long, List<ReviewBackend>>> answer = ApiProvider.getApi().getReviewsForVintages(TextUtils.join(",", ids)).execute();
                    reviews = answer.isSuccessful() ? answer.body() : null;
                }
            } catch (IOException e) {
                // The failure is only logged. Whatever was gathered before it is still shown, and
                // if explore itself failed, morePages stays false, so paging stops for this
                // search.
                CollectionHelper.logException("explore", e, "ExploreResultsActivity");
            }
            final List<Long> found = ids;
            final boolean foundMore = more;
            final PriceAvailabilityResponse foundPrices = prices;
            final Map<Long, List<ReviewBackend>> foundReviews = reviews;
            runOnUiThread(() -> {
                // Only the newest search may touch the list, and only while the activity is not
                // finishing.
                if (count == searchCount && !isFinishing()) {
                    morePages = foundMore;
                    showResults(found, foundPrices, foundReviews);
                }
            });
        }).start();
    }

    /**
     * Runs the explore request for a page (for prices of the given kind only, when one is given:
     * offers) and stores the matched wines; adds their ids in order, less those of likeWineId, to
     * {@code ids}. True when more pages match.
     */
    static boolean explore(WineExplorerSearch query, int page, List<Long> ids, List<Long> regionIds, Float minRating, Integer minRatingsCount, Long likeWineId, PriceAvailabilityType priceType) throws IOException {
        // Wine types go to the backend as their numbers.
        List<Integer> types = new ArrayList<>();
        for (WineType type : query.getWine_types()) {
            types.add(type.number());
        }
        // The chosen years become one range from the smallest to the largest, so years in between
        // match too. For example, 2015, 2010 and 2018 give 2010 to 2018. No years leaves both
        // bounds null.
        Integer minYear = null;
        Integer maxYear = null;
        for (Integer year : query.getWine_years()) {
            minYear = minYear == null || year < minYear ? year : minYear;
            maxYear = maxYear == null || year > maxYear ? year : maxYear;
        }
        // The app's country code and the stored pref_key_state preference go with every request,
        // along with the fixed parts and the optional price kind.
        Response<ExploreResult> response = ApiProvider.getInstance().getGoRestInterface().explore(page, PAGE_SIZE,
                query.getWine_style_ids(), types, query.getCountry_codes(), query.getGrape_ids(), query.getFood_pairing_ids(),
                null, null, minRating, minRatingsCount, null, query.getPrice_range_minimum(), query.getPrice_range_maximum(),
                ErrorParser.getCountryCode(), CollectionHelper.getPreferenceString("pref_key_state", null),
                null, null, null, null, null, null, minYear, maxYear, null, null, null, priceType, null, null, null, null, null, regionIds, null).execute();
        // An unsuccessful answer, or one without a body or matches, adds no ids and reports no
        // more pages.
        if (response.isSuccessful() && response.body() != null && response.body().matches != null) {
            for (MatchBackend match : response.body().matches) {
                // Every match is stored, the liked wine included, so that showResults can load
                // each id back from the database.
                VintageHelper.persistVintage(match.vintage);
                if (likeWineId == null || !likeWineId.equals(match.vintage.getWine_id())) {
                    ids.add(match.vintage.getId());
                }
            }
            // More pages exist while the matched count exceeds the records covered up to this
            // page. For example, page 0 with 25 matched gives 25 > 25, which is false, so paging
            // stops.
            return response.body().records_matched > (page + 1) * PAGE_SIZE;
        }
        return false;
    }

    /**
     * Hands the page's prices and first reviews to the adapter before its vintages. Then it
     * appends the vintages in the order of the ids, leaving out any id the database cannot load.
     */
    void showResults(List<Long> ids, PriceAvailabilityResponse prices, Map<Long, List<ReviewBackend>> reviews) {
        if (prices != null && prices.vintages != null) {
            // Only entries that carry a price are passed on, keyed by vintage id.
            LongSparseArray<PriceAvailabilityResponse.Price> byVintage = new LongSparseArray<>();
            for (Map.Entry<Long, PriceAvailabilityBackend> entry : prices.vintages.entrySet()) {
                if (entry.getValue() != null && entry.getValue().price != null) {
                    byVintage.put(entry.getKey(), entry.getValue().price);
                }
            }
            adapter.addPriceAvailabilities(byVintage);
            // The currency comes from the answer's market, and is null when the answer has none.
            adapter.currency = prices.market != null ? prices.market.currency : null;
        }
        if (reviews != null) {
            // Only the first review of each vintage is kept; vintages with an empty or null list
            // get none.
            LongSparseArray<ReviewBackend> firstReviews = new LongSparseArray<>();
            for (Map.Entry<Long, List<ReviewBackend>> entry : reviews.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    firstReviews.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            adapter.addReviews(firstReviews);
        }
        // Every id is recorded as seen, including any that fail to load below.
        adapter.addSeenVintageIds(ids);
        List<Vintage> vintages = new ArrayList<>();
        for (Long id : ids) {
            Vintage vintage = DatabaseHelper.getVintageDao().load(id);
            if (vintage != null) {
                vintages.add(vintage);
            }
        }
        if (!adapter.hasVintages()) {
            // the first page takes the loading row's place; later pages replace it themselves
            adapter.loadingMore = false;
        }
        adapter.addVintages(vintages);
    }

    /** A filter tab opens that filter's page on the search. */
    @Override
    public void onClick(TabLayout tabs, WineFilter filter) {
        // The search travels to the filter pages inside the intent; their changed search comes
        // back in onActivityResult.
        startActivityForResult(new Intent(this, FilterSelectActivity.class)
                .putExtra(FilterSelectActivity.EXTRA_SEARCH, search)
                .putExtra(FilterSelectActivity.EXTRA_FILTER, filter), REQUEST_FILTERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the current search and its rows.
        if (requestCode == REQUEST_FILTERS && resultCode == RESULT_OK && data != null) {
            // The returned search replaces this one as a whole and is run again from page 0.
            search = (WineExplorerSearch) data.getSerializableExtra(FilterSelectActivity.EXTRA_SEARCH);
            runSearch();
        }
    }

    /** How many values of the filter the search holds (taste: its set dimensions). */
    @Override
    public int getSelectedNumberOfItems(WineFilter filter) {
        // Filters other than the listed ones count the taste dimensions that are set. For example,
        // with acidity and tannin set and the rest null, the count is 2.
        switch (filter) {
            case TYPE:
                return search.getWine_types().size();
            case STYLE:
                return search.getWine_style_ids().size();
            case COUNTRY:
                return search.getCountry_codes().size();
            case GRAPE:
                return search.getGrape_ids().size();
            case PAIRING:
                return search.getFood_pairing_ids().size();
            case VINTAGE:
                return search.getWine_years().size();
            default:
                int taste = 0;
                for (String dimension : new String[]{search.getAcidity(), search.getFizziness(), search.getIntensity(), search.getSweetness(), search.getTannin()}) {
                    taste += dimension != null ? 1 : 0;
                }
                return taste;
        }
    }

    @Override
    public void onMinPriceChanged(float priceMin) {
        // Each price change stores the new bound in the search and runs it again from page 0.
        search.setPrice_range_minimum(priceMin);
        runSearch();
    }

    @Override
    public void onMaxPriceChanged(float priceMax) {
        search.setPrice_range_maximum(priceMax);
        runSearch();
    }

    @Override
    public void onFilterSelected(FilterItem item) {
    }

    /** The chips as they are now: a chip turned off leaves the search, one turned on joins it. */
    @Override
    public void onFiltersChanged(List<FilterItem> filterItems) {
        // Each chip is first removed from its list and added back only when selected, so repeating
        // a selected chip does not list it twice.
        for (FilterItem item : filterItems) {
            switch (item.category) {
                case CATEGORYTYPE_WINES_TYPE:
                    // Type chips carry the type's number as their id text; Integer.parseInt throws
                    // NumberFormatException on an id that is not a number.
                    toggle(search.getWine_types(), WineType.get(Integer.parseInt(item.id)), item.selected);
                    break;
                case CATEGORYTYPE_WINES_STYLE:
                    toggle(search.getWine_style_ids(), Long.valueOf(item.id), item.selected);
                    break;
                case CATEGORYTYPE_GRAPE:
                    toggle(search.getGrape_ids(), Long.valueOf(item.id), item.selected);
                    break;
                case CATEGORYTYPE_FOOD:
                    toggle(search.getFood_pairing_ids(), Long.valueOf(item.id), item.selected);
                    break;
                case CATEGORYTYPE_COUNTRY:
                    // Country chips carry the country code itself as their id.
                    toggle(search.getCountry_codes(), item.id, item.selected);
                    break;
                case YEAR:
                    toggle(search.getWine_years(), Integer.valueOf(item.id), item.selected);
                    break;
                // Chips of other categories leave the search unchanged, but the search still runs
                // again below.
                default:
                    break;
            }
        }
        runSearch();
    }

    /**
     * remove takes out the first value equal to the given one. A value boxed as the same type
     * matches, for example Long 12 removes Long 12.
     */
    static <T> void toggle(List<T> values, T value, boolean selected) {
        values.remove(value);
        if (selected) {
            values.add(value);
        }
    }
}
