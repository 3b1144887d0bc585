/*
 * RecyclerView adapter that shows search-result vintages as cards, with optional rows around them.
 * A filter header row appears at position 0 when a SearchFilterListener is set, and an
 * offer-subscribe row follows it when showLoadingRow is true. After the vintages come a loading
 * row while loadingMore is true, or a single no-results or offline row when the list is empty.
 * Every position is shifted by getHeaderCount(), so the count, id, view-type and binding methods
 * must all use the same arithmetic. Caches keyed by vintage id (price availability, reviews,
 * checkout prices, seen and priced ids) are filled by the add/put methods and read only when a
 * card binds. Those methods do not notify, so new data appears only after a row rebinds.
 */
package app.vintage.band.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.othermodels.Statistics;
import com.android.soltator.databasemanager.othermodels.StructureDimension;
import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.StatisticsStatus;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.soltator.databasemanager.vivinomodels.Winery;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.CountryManager;
import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.jsonModels.PromoPageInformation;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.views.AnimationUtils;
import com.android.vivino.views.FilterTabLayout;
import com.android.vivino.views.IndicatorRatingBar;
import com.android.vivino.views.ViewUtils;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.views.ShimmerView;

import app.common.CollectionHelper;
import app.core.common.adapters.ComparisonFilterAdapter;
import app.galmenia.SearchFilterAdapter;
import app.core.common.adapters.SearchFilterListener;
import app.api.ApiProvider;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.core.common.filters.FilterItem;
import app.location.ActivityStore;
import app.location.CheckoutSource;
import app.location.FeedSource;
import app.location.MentionHelper;
import app.core.common.helpers.OfferSubscribeAdapter;
import app.location.PriceBadges;
import app.location.PriceViews;
import app.location.SearchIntentBuilder;
import app.location.ShareDialog;
import app.location.VintageHelper;
import app.filter.model.FilterKind;
import app.filter.model.WineFilter;
import app.explore.filters.FilterCategory;
import app.network.NetworkUtils;
import app.images.ImageConfig;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.vintage.band.ui.collection.contract.IBandCollectionAdapter;
import app.vintage.band.ui.listener.BandClickHandler;
import app.vintage.band.widgets.price.PriceFilterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Also hands its vintage list and itself out through the band interfaces, so other code can read
 * getVintages() and drive the same instance.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IBandCollectionAdapter, app.market.sections.AbstractBand.VintageSource {

    /**
     * When non-null, adds the filter header row at position 0 and receives every filter and
     * price-range change made in that header.
     */
    public SearchFilterListener filterListener;
    /**
     * Lets a card replace the vintage background with the local region's wine image when that
     * image has a usable URI.
     */
    public final boolean showLocalImages;

    /**
     * Holds the view lookups for one result card so binding does not search the hierarchy again.
     * The loading row reuses this class with a different layout, and only type-0 rows are ever
     * bound through these fields.
     */
    public class VintageViewHolder extends RecyclerView.ViewHolder {
        public final View buyButtonContainer;
        public final ImageView backgroundImage;
        public final ImageView wineImage;
        public final ImageView wineImagePerfectBottle;
        public final TextView vintageRating;
        public final TextView ratingCount;
        public final TextView wineryName;
        public final TextView wineName;
        public final TextView reviewText;
        public final TextView wineRegionText;
        public final ImageView countryIcon;
        public final TextView priceText;
        public final TextView symbolLeft;
        public final TextView symbolRight;
        public final IndicatorRatingBar starRating;
        public final View reviewContainer;
        public final ShimmerView reviewShimmer;
        public final View toning;
        public final TextView avgPriceValue;
        public final TextView avgPriceTitle;
        public final View averagePriceContainer;
        public final View featuredImage;
        public final View proImage;
        public final View perfectBottleShadow;
        public final TextView discountFrom;
        public final ViewGroup discountBadgeContainer;

        public final TextView reviewedBy;
        public final ImageView editorsBadge;
        public final ImageView profileImage;

        public final TextView editorName;
        public final TextView editorTitle;
        public final TextView aliasText;

        /**
         * Looks up every card child once by id. onBindViewHolder then only toggles visibility and
         * text on these references.
         */
        public VintageViewHolder(View itemView) {
            super(itemView);
            buyButtonContainer = itemView.findViewById(R.id.buy_button_container);
            backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
            wineImage = (ImageView) itemView.findViewById(R.id.wine_image);
            wineImagePerfectBottle = (ImageView) itemView.findViewById(R.id.wine_image_perfect_bottle);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            final TextView vintageYear = (TextView) itemView.findViewById(R.id.title);
            toning = itemView.findViewById(R.id.toning);

            vintageRating = (TextView) itemView.findViewById(R.id.vintage_rating);
            ratingCount = (TextView) itemView.findViewById(R.id.rating_count);
            wineryName = (TextView) itemView.findViewById(R.id.winery_name);
            wineName = (TextView) itemView.findViewById(R.id.wine_name);
            reviewText = (TextView) itemView.findViewById(R.id.review);

            aliasText = (TextView) itemView.findViewById(R.id.alias);
            avgPriceTitle = (TextView) itemView.findViewById(R.id.avg_price_title_textView);
            symbolLeft = (TextView) itemView.findViewById(R.id.symbol_left);
            priceText = (TextView) itemView.findViewById(R.id.price);
            avgPriceValue = (TextView) itemView.findViewById(R.id.avg_price_val_textView);
            symbolRight = (TextView) itemView.findViewById(R.id.symbol_right);
            starRating = (IndicatorRatingBar) itemView.findViewById(R.id.star_rating);
            averagePriceContainer = itemView.findViewById(R.id.average_price_container);
            reviewContainer = itemView.findViewById(R.id.review_container);
            reviewShimmer = (ShimmerView) itemView.findViewById(R.id.review_shimmer);
            featuredImage = itemView.findViewById(R.id.featured_image_view);
            proImage = itemView.findViewById(R.id.is_pro_image_view);
            perfectBottleShadow = itemView.findViewById(R.id.wine_image_perfect_bottle_shadow);
            countryIcon = (ImageView) itemView.findViewById(R.id.country_icon_imageview);
            wineRegionText = (TextView) itemView.findViewById(R.id.wineTips_wineRegion_txt);

            discountFrom = itemView.findViewById(R.id.discount_from);
            discountBadgeContainer = itemView.findViewById(R.id.discount_badge_container);
            editorsBadge = itemView.findViewById(R.id.editors_badge);
            editorName = itemView.findViewById(R.id.editor_name);
            editorTitle = itemView.findViewById(R.id.editor_title);
            reviewedBy = itemView.findViewById(R.id.reviewed_by);
        }
    }

    /**
     * Row shown when the list is empty, not loading, and the device is connected. Its button
     * clears the selected filters in the header.
     */
    public class NoResultsViewHolder extends RecyclerView.ViewHolder {
        public final View clearAllButton;
        public NoResultsViewHolder(View itemView) {
            super(itemView);
            clearAllButton = itemView.findViewById(R.id.clear_all_filters);
        }
    }

    /**
     * Header row that holds one tab per main filter kind and a horizontal list of individual
     * filter chips.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public final TabLayout filterTabs;
        public final RecyclerView filterList;

        public FilterViewHolder(final View itemView) {
            super(itemView);

            filterTabs = (TabLayout)itemView.findViewById(R.id.filter_buttons);
            filterList  = (RecyclerView)itemView.findViewById(R.id.recycler_view_filter_picker);
        }
    }

    /**
     * Empty placeholder row shown instead of the no-results row when NetworkUtils reports no
     * connection.
     */
    public class OfflineViewHolder extends RecyclerView.ViewHolder {

        public OfflineViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Set when the header row is created. updateTabBadge and buildFilterItems do nothing to the
     * header while this is still null.
     */
    public FilterViewHolder groupViewHolder;

    public FragmentActivity activity;
    public BandClickHandler clickListener;
    /**
     * Backing list of result vintages. Index 0 here is adapter position getHeaderCount(). All
     * reads and writes of it go through synchronized methods.
     */
    public List<Vintage> vintages = new ArrayList<>();
    /**
     * Cached price offers keyed by vintage id. They decide the buy button, badges and the price
     * shown on each card.
     */
    public LongSparseArray<PriceAvailabilityResponse.Price> priceAvailabilityCache = new LongSparseArray<>(10);
    /**
     * Reviews keyed by vintage id. A cached review is shown on its card unless hideReviews is set.
     */
    public LongSparseArray<ReviewBackend> reviewCache = new LongSparseArray<>(10);
    /**
     * Ids whose review lookup has finished. A card without a cached review shows the shimmer only
     * while its id is missing here.
     */
    public List<Long> seenVintageIds = new ArrayList<>();
    /**
     * In hideReviews mode, cards whose id is absent here and that have no promo show the review
     * shimmer.
     */
    public List<Long> pricedVintageIds = new ArrayList<>();
    /**
     * Checkout prices keyed by vintage id, filled by putCheckoutPrice and read for promo titles
     * when showMarketPrice is off.
     */
    public LongSparseArray<CheckoutPrice> checkoutPriceCache = new LongSparseArray<>(10);
    /**
     * Non-null when the results belong to a list. It switches card pricing into list mode and is
     * passed to the card and checkout dialogs.
     */
    public Long listId;
    /**
     * True while a trailing loading row is shown. It adds one row to getItemCount and hides the
     * no-results row.
     */
    public boolean loadingMore;
    /**
     * Adds the offer-subscribe row as the last header row, which shifts every later position by
     * one.
     */
    public boolean showLoadingRow;
    /**
     * Hides cached reviews and uses the review area for deal promo titles instead. It also enables
     * list-mode pricing.
     */
    public boolean hideReviews;
    /**
     * Turns on list-mode pricing and shows the editors badge when there is no cached price or no
     * significant discount.
     */
    public boolean hidePrices;
    /**
     * Currency used to format cached offer prices and, when set, median prices.
     */
    public Currency currency;
    public FragmentManager fragmentManager;
    public String analyticsBandLabel;
    public Bundle arguments;
    public final OfferSubscribeAdapter offerSubscribeAdapter;
    /**
     * Passed to ShareDialog and QuantityPickerDialog so those flows know which feed opened them.
     */
    public FeedSource checkoutSource;
    public SearchFilterAdapter filterAdapter;
    /**
     * Supplies tab selection handling and the per-filter selected count used for the tab badges.
     */
    public FilterTabLayout.IHelper checkoutSourceHelper;

    /**
     * Initial price range for the header's price picker. It is applied only when both bounds are
     * non-null.
     */
    public Float minPrice;
    public Float maxPrice;
    public boolean sharedListMode;
    /**
     * When set, this checkout price replaces any cached price for the buy button and for promo
     * lookup in market-price mode.
     */
    public CheckoutPrice checkoutPriceOverride;
    /**
     * Allows a card to fall back to the vintage's own market price when no cached offer exists.
     */
    public boolean showMarketPrice;

    /**
     * Builds an adapter with local images on and with no filter listener, helper, price range or
     * arguments. Without a filter listener no header row is created, so the arguments-based filter
     * code is never reached.
     */
    public SearchResultsAdapter(final FragmentActivity activity, FragmentManager fragmentManager, FeedSource checkoutSource) {
        this(activity, fragmentManager, true, null, null, null, null, null,checkoutSource);
    }

    /**
     * Stores the collaborators and sets up the offer-subscribe helper. Arguments are read by the
     * filter-building code whenever the header row is created.
     */
    public SearchResultsAdapter(FragmentActivity activity, FragmentManager fragmentManager,
                                boolean showLocalImages,
                                SearchFilterListener searchFilterListener,
                                FilterTabLayout.IHelper checkoutSourceHelper,
                                Float minPrice, Float maxPrice, Bundle arguments, FeedSource checkoutSource) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.showLocalImages = showLocalImages;
        this.filterListener = searchFilterListener;
        this.checkoutSourceHelper = checkoutSourceHelper;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.arguments = arguments;
        this.checkoutSource = checkoutSource;
        this.offerSubscribeAdapter = new OfferSubscribeAdapter("Offer-subscribe-storefront", null, null);
        // Stable ids let RecyclerView track rows across notify calls. getItemId supplies them:
        // fixed ids for the special rows and the vintage id for cards.
        setHasStableIds(true);
    }

    /**
     * Index into the vintage list, not an adapter position. Out-of-range indexes, including
     * negative ones, give null instead of throwing.
     */
    public final synchronized Vintage getVintage(int position) {
        if (position < vintages.size() && position >= 0) {
            return vintages.get(position);
        } else {
            return null;
        }
    }

    /**
     * Converts an adapter position to a list index by subtracting the header rows. Example: with 2
     * header rows, position 2 gives vintage 0. Negative results, such as RecyclerView's -1 for no
     * position, fall through to getVintage and give null.
     */
    public synchronized Vintage getVintageAt(int position) {
        if (position - getHeaderCount() < vintages.size()) {
            return getVintage(position - getHeaderCount());
        } else {
            return null;
        }
    }

    @Override
    public List<Vintage> getVintages() {
        return vintages;
    }

    /**
     * Uses a full refresh because the body changes from many card rows to the single no-results or
     * loading row.
     */
    public synchronized void clearVintages() {
        vintages.clear();
        notifyDataSetChanged();
    }

    public synchronized boolean hasVintages() {
        return !vintages.isEmpty();
    }

    /**
     * Counts the filter header and the offer row. Example: with a filter listener and
     * showLoadingRow set the count is 2, so the first vintage sits at position 2.
     */
    public final int getHeaderCount() {
        return (filterListener != null ? 1 : 0) + (showLoadingRow ? 1 : 0);
    }

    /**
     * Does nothing if loading was already shown. With an empty list, the no-results row at
     * getHeaderCount() turns into the loading row in the same slot, so that slot is changed rather
     * than inserted. Otherwise the loading row is new and is announced at the last position.
     */
    public synchronized void showLoadingMore() {
        boolean wasLoading = loadingMore;
        loadingMore = true;
        if (!wasLoading) {
            if (vintages.isEmpty()) {
                notifyItemChanged(getHeaderCount());
            } else {
                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    /**
     * Example: 2 header rows, 3 vintages, not loading gives 3 + 1 + 0 + 0 + 1 = 5. An empty list
     * while not loading gives 0 + 1 + 0 + 1 + 1 = 3, the third row being the no-results row. While
     * loading, the loading row replaces it.
     */
    @Override
    public synchronized int getItemCount() {
        // 1 more row for the loading spinner
        // 1 more row for the "no results" message
        int itemCount = vintages.size() + (showLoadingRow ? 1 : 0) + (loadingMore ? 1 : 0) + (vintages.size() == 0 && !loadingMore ? 1 : 0) + (filterListener == null ? 0 : 1);
        String message = "getItemCount: " + itemCount;
        return itemCount;
    }

    @Override
    public synchronized long getItemId(int position) {
        // The checks mirror getItemViewType so each special row keeps one fixed id.
        if (position == 0 && filterListener != null) {
            return 0;
        } else if (position == getHeaderCount() - 1 && showLoadingRow) {
            return 4358392;
        } else if (position == getHeaderCount() && vintages.size() == 0) {
            // With an empty list, the single body row gets this id whether it is the no-results
            // row or the loading row.
            return 9223372036854775806L;
        } else if ((position == getHeaderCount() && loadingMore) || (position - getHeaderCount()) == vintages.size()) {
            // The trailing loading row. Its offset from the header equals vintages.size(), one
            // past the last card.
            return Long.MAX_VALUE;
        } else {
            // Card rows use the vintage id, so a card keeps its identity when rows are inserted
            // around it.
            return getVintage(position - getHeaderCount()).getId();
        }
    }

    /**
     * Maps positions to view types 2 filter header, 5 offer row, 4 offline, 3 no results, 1
     * loading, 0 vintage card. onCreateViewHolder and onBindViewHolder branch on the same numbers.
     */
    @Override
    public synchronized int getItemViewType(int position) {
        if (position == 0 && filterListener != null) {
            return 2;
        } else if (position == getHeaderCount() - 1 && showLoadingRow) {
            return 5;
        } else {
            // An empty, not-loading body shows the offline row when disconnected and the
            // no-results row otherwise. The loading type covers the first body slot while
            // loadingMore is true with an empty list, and any position past the last card.
            // Example: with 2 header rows and 3 vintages, position 5 is past 3 + 2 - 1 = 4, so it
            // is the loading row.
            return (position == getHeaderCount() && vintages.size() == 0 && !loadingMore && !NetworkUtils.isConnected()) ? 4 : (position == getHeaderCount() && vintages.size() == 0 && !loadingMore) ? 3 : ((position == getHeaderCount() && loadingMore) || position > vintages.size() + getHeaderCount() - 1) ? 1 : 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Card clicks resolve the vintage from the holder's current adapter position, so a card
        // that has moved still opens the right vintage. A stale -1 position gives null and the
        // click is ignored.
        if (viewType == 0) {
            final VintageViewHolder vintageHolder = new VintageViewHolder(LayoutInflater.from(activity).inflate(R.layout.explore_search_results_card_item, parent, false));
            vintageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Vintage vintage = getVintage(vintageHolder.getAdapterPosition() - getHeaderCount());
                    if (vintage != null) {
                        //Open vintage card
                        final ImageView wine;
                        // Picks the same image view that onBindViewHolder made visible, so the
                        // dialog gets the bottle view that is actually on screen.
                        if (VintageHelper.getBottleUri(vintage) != null) {
                            wine = vintageHolder.wineImagePerfectBottle;
                        } else {
                            wine = vintageHolder.wineImage;
                        }
                        // Opens the vintage card through ShareDialog, carrying the feed source,
                        // list id and shared-list flag from this adapter.
                        ShareDialog shareDialog = new ShareDialog(activity);
                        shareDialog.checkoutSource = checkoutSource;
                        shareDialog.setVintageId(vintage.getId());
                        shareDialog.wineImage = wine;
                        shareDialog.perfectBottle = wine == vintageHolder.wineImagePerfectBottle;
                        shareDialog.openCard = true;
                        shareDialog.sharedListMode = sharedListMode;
                        shareDialog.listId = listId;
                        shareDialog.open();

                        // Band analytics are sent only outside search, meaning without a filter
                        // listener. A click listener, when set, takes the event instead of the
                        // default analytics call.
                        if (filterListener == null) {
                            if (clickListener != null) {
                                clickListener.onVintageClicked();
                            } else {
                                CoreApplication.instance.onTaskEvent(AnalyticsEvent.MARKET_ACTION_BAND, "Band type", analyticsBandLabel, "Action", "Open vintage");
                            }
                        }
                    }
                }
            });

            // The buy button opens the quantity picker with the override price if set. Otherwise
            // it uses a CheckoutPrice built from the cached offer's id, amount and currency, or
            // null when nothing is cached.
            vintageHolder.buyButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vintage vintage = getVintage(vintageHolder.getAdapterPosition() - getHeaderCount());
                    if (vintage != null) {
                        CheckoutPrice checkoutPrice = null;
                        if (checkoutPriceOverride == null) {
                            if (priceAvailabilityCache != null && priceAvailabilityCache.containsKey(vintage.getId())) {
                                PriceAvailabilityResponse.Price p = priceAvailabilityCache.get(vintage.getId());
                                if (p != null) {
                                    checkoutPrice = new CheckoutPrice();
                                    checkoutPrice.id = p.id;
                                    checkoutPrice.amount = p.amount;
                                    checkoutPrice.currency = p.currency;
                                }
                            }
                        }
                        CheckoutPrice cp = checkoutPriceOverride != null ? checkoutPriceOverride : checkoutPrice;
                        // The vintage id is passed for both id parameters, with the WE_RESULT
                        // checkout source value.
                        QuantityPickerDialog f = QuantityPickerDialog.newInstance(cp, vintage.getId(), vintage.getId(), listId, CheckoutSource.WE_RESULT.value, checkoutSource);
                        f.show(fragmentManager, f.getTag());
                    }

                }
            });
            viewHolder = vintageHolder;
        } else if (viewType == 2) {
            // Stored in the field before the filter chips are built, so buildFilterItems can
            // already toggle the chip list's visibility.
            this.groupViewHolder = new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.price_filter_item, parent, false));

            // The main filter kind from the arguments decides which tabs the helper returns.
            // Arguments must be present whenever a filter header is created.
            List<WineFilter> filters = app.common.ErrorParser.getFilters(arguments.containsKey("main_filter") ? (FilterKind) arguments.getSerializable("main_filter") : null);

            for(final WineFilter filter : filters) {
                TabLayout layout = this.groupViewHolder.filterTabs;
                int iconResource = SearchIntentBuilder.getIconResource(filter);
                int textResource = SearchIntentBuilder.getTitleRes(filter);
                TabLayout.Tab tab = layout.newTab();
                // The tab is added before it is styled. Adding attaches it to the layout, which
                // the parent check and the resource lookup for the title below depend on.
                layout.addTab(tab);
                // The WineFilter tag is how the tab listener and updateTabBadge map a tab back to
                // its filter.
                tab.setTag(filter);
                tab.setCustomView(R.layout.filter_tab_item2);

                TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(tab.getCustomView().getResources(), R.color.grey_text, tab.getCustomView().getContext().getTheme()));

                View badge = tab.getCustomView().findViewById(R.id.badge);
                badge.setBackgroundResource(R.drawable.filter_item_count_basic);

                tab.setIcon(iconResource);

                // Resources for the title come from the tab's parent view, so an unattached tab is
                // rejected here rather than failing on a null parent.
                HorizontalScrollView horizontalScrollView = tab.parent;
                if (horizontalScrollView == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }

                tab.setText(horizontalScrollView.getResources().getText(textResource));
            }

            // Added after all tabs exist. TabLayout selects the first tab added to an empty
            // layout, and registering the listener afterwards keeps that automatic selection from
            // calling the helper. Reselection is forwarded the same way as selection.
            this.groupViewHolder.filterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    checkoutSourceHelper.onClick(groupViewHolder.filterTabs, (WineFilter)tab.getTag());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    checkoutSourceHelper.onClick(groupViewHolder.filterTabs, (WineFilter)tab.getTag());
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                }
            });

            // A fresh search object only seeds the price picker. Each bound is clamped to zero or
            // more, so min -5 and max 40 start the picker at 0 and 40.
            WineExplorerSearch search = new WineExplorerSearch();
            PriceFilterView pricePicker = new PriceFilterView(groupViewHolder.itemView, null);
            if (minPrice != null && maxPrice != null) {
                search.setPrice_range_minimum(Math.max(0, minPrice));
                search.setPrice_range_maximum(Math.max(0, maxPrice));
            }
            // Range changes from the picker go straight to the filter listener. The adapter keeps
            // no copy of the new bounds.
            pricePicker.bindSearch(search, true);
            pricePicker.listener = new PriceFilterView.PriceRangeListener() {
                @Override
                public void onMinPriceChanged(float priceMin) {
                    filterListener.onMinPriceChanged(priceMin);
                }

                @Override
                public void onMaxPriceChanged(float priceMax) {
                    filterListener.onMaxPriceChanged(priceMax);
                }
            };

            // Builds the chips from the arguments. Chip selection and bulk changes are forwarded
            // unchanged to the filter listener.
            List<FilterItem> filterItems = buildFilterItems();
            filterAdapter = new ComparisonFilterAdapter(activity, filterItems, new SearchFilterAdapter.FilterListener() {
                @Override
                public void onFilterSelected(FilterItem position) {
                    filterListener.onFilterSelected(position);
                }

                @Override
                public void onFiltersChanged(List<FilterItem> filterItems) {
                    filterListener.onFiltersChanged(filterItems);
                }

            });

            // Turns off nested scrolling so the chip list does not take scroll gestures from the
            // outer results list.
            groupViewHolder.filterList.setNestedScrollingEnabled(false);
            groupViewHolder.filterList.setAdapter(filterAdapter);

            // Applies the starting selected counts to every tab now that groupViewHolder is set.
            for(WineFilter filter : filters) {
                updateTabBadge(filter);
            }
            viewHolder = groupViewHolder;
        } else if (viewType == 5) {
            // The offer-subscribe helper builds its own row view.
            viewHolder = offerSubscribeAdapter.createViewHolder(parent);
        } else if (viewType == 3) {
            viewHolder = new NoResultsViewHolder(LayoutInflater.from(activity).inflate(R.layout.no_results_item, parent, false));
        } else if (viewType == 4) {
            viewHolder = new OfflineViewHolder(LayoutInflater.from(activity).inflate(R.layout.offline_item, parent, false));
        } else {
            // View type 1, the loading row, reuses the card holder with the loading layout. It is
            // never bound as a card.
            viewHolder = new VintageViewHolder(LayoutInflater.from(activity).inflate(R.layout.explore_results_loading, parent, false));
        }
        return viewHolder;
    }

    /**
     * Each maker builds a chip for one filter category, with its id or slug as the string value
     * and the given selected state.
     */
    public final FilterItem makeCountryFilter(String slug, boolean selected) {
        return new FilterItem(FilterCategory.CATEGORYTYPE_COUNTRY, slug, selected);
    }

    /**
     * Wine types are keyed by type.number(), the same key hasUnselectedFilter uses, so the two can
     * match.
     */
    public final FilterItem makeTypeFilter(WineType type, boolean selected) {
        return new FilterItem(FilterCategory.CATEGORYTYPE_WINES_TYPE, String.valueOf(type.number()), selected);
    }

    public final FilterItem makeGrapeFilter(long id, boolean selected) {
        return new FilterItem(FilterCategory.CATEGORYTYPE_GRAPE, String.valueOf(id), selected);
    }

    public final FilterItem makeYearFilter(int year, boolean selected) {
        return new FilterItem(FilterCategory.YEAR, String.valueOf(year), selected);
    }
    public final FilterItem makeFoodFilter(long id, boolean selected) {
        return new FilterItem(FilterCategory.CATEGORYTYPE_FOOD, String.valueOf(id), selected);
    }

    public final FilterItem makeStyleFilter(long id, boolean selected) {
        return new FilterItem(FilterCategory.CATEGORYTYPE_WINES_STYLE, String.valueOf(id), selected);
    }

    /**
     * Builds the header chip list from the arguments Bundle. Each category's ids become selected
     * chips, skipped when an equal chip is already present. Each group is placed at the front, so
     * the final order is previous filters, taste, types, styles, foods, grapes, countries, then
     * years. A type, style or food category named by main_filter gets no chips because that
     * category is locked.
     */
    public final synchronized List<FilterItem> buildFilterItems() {
        Set<FilterItem> selectedFiltersList = new LinkedHashSet<>();
        List<Long> styleIds = new ArrayList<>();
        List<WineType> wineTypes = new ArrayList<>();
        List<Long> grapeIds = new ArrayList<>();
        List<Long> foodIds = new ArrayList<>();
        List<String> countrySlugs = new ArrayList<>();
        List<Integer> wineYears = new ArrayList<>();
        List<FilterItem> previousFilters = new ArrayList<>();
        FilterKind filterLock = null;
        // The locked category, when present, is also the one whose tab the header treats as fixed.
        if (arguments.containsKey("main_filter")) {
            filterLock = (FilterKind) arguments.getSerializable("main_filter");
        }
        // Each list keeps its empty default when its key is absent, so missing categories simply
        // add no chips.
        if(arguments.containsKey("styles")) {
            styleIds = (List<Long>) arguments.getSerializable("styles");
        }
        if(arguments.containsKey("types")) {
            wineTypes = (List<WineType>) arguments.getSerializable("types");
        }
        if(arguments.containsKey("grapes")) {
            grapeIds = (List<Long>) arguments.getSerializable("grapes");
        }
        if(arguments.containsKey("foods")) {
            foodIds = (List<Long>) arguments.getSerializable("foods");
        }
        if(arguments.containsKey("countries")) {
            countrySlugs = arguments.getStringArrayList("countries");
        }
        if(arguments.containsKey("wine_years")) {
            wineYears = (List<Integer>) arguments.getSerializable("wine_years");
        }
        if(arguments.containsKey("previous_filters")) {
            previousFilters = (ArrayList<FilterItem>) arguments.getSerializable("previous_filters");
        }
        // Each taste dimension set on the stored search becomes a selected TASTE chip named after
        // the dimension.
        if(arguments.containsKey("we_search")) {
            WineExplorerSearch weSearch = (WineExplorerSearch) arguments.getSerializable("we_search");
            if (weSearch.getAcidity() != null) {
                selectedFiltersList.add(new FilterItem(FilterCategory.TASTE, StructureDimension.ACIDITY.name(), true));
            }
            if (weSearch.getIntensity() != null) {
                selectedFiltersList.add(new FilterItem(FilterCategory.TASTE, StructureDimension.INTENSITY.name(), true));
            }
            if (weSearch.getFizziness() != null) {
                selectedFiltersList.add(new FilterItem(FilterCategory.TASTE, StructureDimension.FIZZINESS.name(), true));
            }
            if (weSearch.getSweetness() != null) {
                selectedFiltersList.add(new FilterItem(FilterCategory.TASTE, StructureDimension.SWEETNESS.name(), true));
            }
            if (weSearch.getTannin() != null) {
                selectedFiltersList.add(new FilterItem(FilterCategory.TASTE, StructureDimension.TANNIN.name(), true));
            }
        }


        // Taste chips are placed at the tail only when every id of every category matches an item
        // in the taste set under FilterItem equality. Otherwise they are added later by the taste
        // loop, which skips any already present.
        List<FilterItem> filterList = new LinkedList<>();
        // Add the selected filters only when no category has an unselected choice left.
        if (!hasUnselectedFilter(FilterCategory.CATEGORYTYPE_WINES_TYPE, wineTypes, selectedFiltersList)
                && !hasUnselectedFilter(FilterCategory.CATEGORYTYPE_WINES_STYLE, styleIds, selectedFiltersList)
                && !hasUnselectedFilter(FilterCategory.CATEGORYTYPE_FOOD, foodIds, selectedFiltersList)
                && !hasUnselectedFilter(FilterCategory.CATEGORYTYPE_GRAPE, grapeIds, selectedFiltersList)
                && !hasUnselectedFilter(FilterCategory.CATEGORYTYPE_COUNTRY, countrySlugs, selectedFiltersList)
                && !hasUnselectedFilter(FilterCategory.YEAR, wineYears, selectedFiltersList)
                ) {
            filterList.addAll(selectedFiltersList);
        }


        // Years go in first, so later prepends push them to the end of the list.
        List<FilterItem> filterYearList = new ArrayList<>();
        for (Integer year : wineYears) {
            FilterItem fi = makeYearFilter(year, true);
            fi = excludeIfPresent(fi, filterList);
            if (fi != null) {
                filterYearList.add(fi);
            }
        }
        // prependFilters inserts at index 0, so this group ends up after every group processed
        // later.
        prependFilters(filterList, filterYearList);


        List<FilterItem> filterCountryList = new ArrayList<>();
        for (String countrySlug : countrySlugs) {
            FilterItem fi = makeCountryFilter(countrySlug, true);
            fi = excludeIfPresent(fi, filterList);
            if (fi != null) {
                filterCountryList.add(fi);
            }
        }
        prependFilters(filterList, filterCountryList);

        List<FilterItem> filterGrapeList = new ArrayList<>();
        for (Long grapeId : grapeIds) {
            FilterItem fi = makeGrapeFilter(grapeId, true);
            fi = excludeIfPresent(fi, filterList);
            if (fi != null) {
                filterGrapeList.add(fi);
            }
        }
        prependFilters(filterList, filterGrapeList);

        // A locked food category adds no food chips. The same rule applies to styles and types
        // below.
        if (!FilterKind.FOOD.equals(filterLock)) {
            List<FilterItem> filterFoodList = new ArrayList<>();
            for (Long foodId : foodIds) {
                FilterItem fi = makeFoodFilter(foodId, true);
                fi = excludeIfPresent(fi, filterList);
                if (fi != null) {
                    filterFoodList.add(fi);
                }
            }
            prependFilters(filterList, filterFoodList);
        }

        if (!FilterKind.STYLE.equals(filterLock)) {
            List<FilterItem> filterStyleList = new ArrayList<>();
            for (Long styleId : styleIds) {
                FilterItem fi = makeStyleFilter(styleId, true);
                fi = excludeIfPresent(fi, filterList);
                if (fi != null) {
                    filterStyleList.add(fi);
                }
            }
            prependFilters(filterList, filterStyleList);
        }

        if (!FilterKind.TYPE.equals(filterLock)) {
            List<FilterItem> filterTypeList = new ArrayList<>();
            for (WineType type : wineTypes) {
                FilterItem fi = makeTypeFilter(type, true);
                fi = excludeIfPresent(fi, filterList);
                if (fi != null) {
                    filterTypeList.add(fi);
                }
            }
            prependFilters(filterList, filterTypeList);
        }
        // Adds the taste chips that were not already placed at the tail, preserving the set's
        // insertion order.
        List<FilterItem> taste = new ArrayList<>();
        for (FilterItem fi : selectedFiltersList) {
            if(FilterCategory.TASTE.equals(fi.category)) {
                FilterItem fi1 = excludeIfPresent(fi, filterList);
                if(fi1 != null ) {
                    taste.add(fi1);
                }
            }
        }

        prependFilters(filterList, taste);
        // Chips from an earlier search are deduplicated against the current list, then marked
        // unselected on the stored objects themselves before they go to the front.
        if (!previousFilters.isEmpty()) {
            List<FilterItem> filterPreviousList = new ArrayList<>();
            for (FilterItem pf : previousFilters) {
                // Filters from a previous search are shown unselected
                pf = excludeIfPresent(pf, filterList);
                if (pf != null) {
                    pf.selected = false;
                    filterPreviousList.add(pf);
                }
            }
            prependFilters(filterList, filterPreviousList);
        }
        // Hides the chip list when there is nothing to show, which keeps an empty strip out of the
        // header.
        if (groupViewHolder != null) {
            if (filterList.isEmpty()) {
                groupViewHolder.filterList.setVisibility(View.GONE);
            } else {
                groupViewHolder.filterList.setVisibility(View.VISIBLE);
            }
        }

        return filterList;
    }

    /**
     * Inserts the filterListToAdd items at the start of filterList if filterListToAdd is not empty.
     */
    public final void prependFilters(final List<FilterItem> filterList, final List<FilterItem> filterListToAdd) {
        // Skips the insert for an empty group, so filterList is left unchanged in that case.
        if (!filterListToAdd.isEmpty()) {
            filterList.addAll(0, filterListToAdd);
        }
    }

    // Returns the item unless the list already contains it.
    public final FilterItem excludeIfPresent(FilterItem fi, List<FilterItem> filterList) {
        // Dedup relies on FilterItem equality through List.contains, and returns null when an
        // equal item is already present.
        if (!filterList.contains(fi)) {
            return fi;
        }
        return null;
    }
    /**
     * Returns true on the first id whose unselected chip is missing from the set and whose
     * category is not locked. An empty id list returns false. Only types, styles and foods can be
     * locked, so countries, grapes and years are always checked. Example: category FOOD with
     * main_filter FOOD never returns true.
     */
    public final boolean hasUnselectedFilter(FilterCategory category, List ids, Set<FilterItem> filterItemSet) {
        FilterKind filterLock = null;
        if (arguments.containsKey("main_filter")) {
            filterLock = (FilterKind) arguments.getSerializable("main_filter");
        }

        // The element cast depends on the category: String slugs for countries, Long ids for
        // grapes, styles and foods, WineType for types, Integer for years.
        for (Object o : ids) {
            FilterItem fi = null;
            switch (category) {
                case CATEGORYTYPE_COUNTRY:
                    String countrySlug = (String) o;
                    fi = new FilterItem(category, countrySlug, false);
                    break;
                case CATEGORYTYPE_GRAPE:
                    long grapeId = (Long) o;
                    fi = new FilterItem(category, String.valueOf(grapeId), false);
                    break;
                case CATEGORYTYPE_WINES_STYLE:
                    long styleId = (Long) o;
                    fi = new FilterItem(category, String.valueOf(styleId), false);
                    break;
                case CATEGORYTYPE_WINES_TYPE:
                    WineType wineType = (WineType) o;
                    fi = new FilterItem(category, String.valueOf(wineType.number()), false);
                    break;
                case CATEGORYTYPE_FOOD:
                    long foodId = (Long) o;
                    fi = new FilterItem(category, String.valueOf(foodId), false);
                    break;
                case YEAR:
                    int year = (Integer) o;
                    fi = new FilterItem(FilterCategory.YEAR, String.valueOf(year), false);
                    break;
                default:
                    continue;
            }
            // Maps the chip category to the FilterKind that could lock it. A null result means the
            // category can never be locked.
            final FilterKind filterToCheck;
            switch (category) {
                case CATEGORYTYPE_WINES_TYPE:
                    filterToCheck = FilterKind.TYPE;
                    break;
                case CATEGORYTYPE_WINES_STYLE:
                    filterToCheck = FilterKind.STYLE;
                    break;
                case CATEGORYTYPE_FOOD:
                    filterToCheck = FilterKind.FOOD;
                    break;
                default:
                    filterToCheck = null;
            }

            // Lookup uses FilterItem equality with selected set to false, so the outcome depends
            // on how FilterItem compares its fields.
            if (!filterItemSet.contains(fi)
                    && (filterToCheck == null || !filterToCheck.equals(filterLock))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds by view type. Card rows reset every conditional view before applying data, because a
     * recycled holder still shows the state left by its previous vintage.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckoutPrice checkoutPrice;
        switch (holder.getItemViewType()) {
            // The clear-all button works only after the header has created filterAdapter. It
            // deselects every chip, reports the whole list to the adapter's listener, then redraws
            // the chips.
            case 3: {
                if (holder instanceof NoResultsViewHolder) {
                    ((NoResultsViewHolder) holder).clearAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (filterAdapter != null) {
                                final List<FilterItem> filters = filterAdapter.filters;
                                if (filters != null) {
                                    for (FilterItem filterItem : filters) {
                                        if (filterItem.selected) {
                                            filterItem.selected = false;
                                        }
                                    }
                                    filterAdapter.listener.onFiltersChanged(filterAdapter.filters);
                                    filterAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                break;
            }
            // Card binding reads the vintage through the header offset. A missing vintage leaves
            // the row unbound.
            case 0: {
                final Vintage vintage = getVintageAt(position);
                if (vintage != null) {

                    // Rating views start hidden and are shown only when there is a positive
                    // average.
                    final VintageViewHolder genericHolder = (VintageViewHolder) holder;
                    genericHolder.vintageRating.setVisibility(View.INVISIBLE);
                    genericHolder.ratingCount.setVisibility(View.INVISIBLE);
                    genericHolder.starRating.setVisibility(View.INVISIBLE);

                    // A BELOW_THRESHOLD status shows the all-vintages label instead of a count.
                    // Otherwise the count appears only when it is positive. The average is
                    // formatted to one decimal in the default locale, so 3.86 shows as 3.9.
                    Statistics vStats = VintageHelper.toStatistics(vintage);
                    if (vStats.ratingsAverage != null && vStats.ratingsAverage > 0) {
                        genericHolder.starRating.setVisibility(View.VISIBLE);
                        genericHolder.vintageRating.setVisibility(View.VISIBLE);
                        genericHolder.starRating.setRating(vStats.ratingsAverage);
                        genericHolder.vintageRating.setText(String.format("%.1f", vStats.ratingsAverage));
                        if (StatisticsStatus.BELOW_THRESHOLD.equals(vStats.status)) {
                            genericHolder.ratingCount.setVisibility(View.VISIBLE);
                            genericHolder.ratingCount.setText(R.string.all_vintages);
                        } else {
                            if (vStats.ratingsCount != null && vStats.ratingsCount > 0) {
                                genericHolder.ratingCount.setVisibility(View.VISIBLE);
                                genericHolder.ratingCount.setText(activity.getResources().getQuantityString(R.plurals.ratings_plural, vStats.ratingsCount, Integer.toString(vStats.ratingsCount)));
                            }
                        }
                    }

                    //Show toning over background color
                    genericHolder.toning.setVisibility(View.VISIBLE);

                    // The background is requested at 1.3 times and 1.73 times the screen width.
                    // Example: a 1080 px wide screen gives 1404 × 1868.
                    int imageSize = CoreApplication.instance.getResources().getDisplayMetrics().widthPixels;

                    //Show wine background
                    com.squareup.picasso.RequestCreator loader = com.squareup.picasso.Picasso.get().load(VintageHelper.getVintageImageUri(vintage));
                    loader.resize((int) (1.3 * imageSize), (int) (imageSize * 1.73));
                    loader.into(genericHolder.backgroundImage, null);

                    // The region image is sent to the same ImageView after the vintage request.
                    // Picasso cancels the earlier request for that target, so the region image
                    // wins, and the toning overlay is removed for it.
                    if (showLocalImages && vintage.getLocal_wine() != null && vintage.getLocal_wine().getLocal_region() != null &&
                            vintage.getLocal_wine().getLocal_region().getWineImage() != null &&
                            VintageHelper.getAdaptiveImageUri(vintage.getLocal_wine().getLocal_region().getWineImage()) != null) {

                        com.squareup.picasso.RequestCreator regionImage = com.squareup.picasso.Picasso.get().load(VintageHelper.getAdaptiveImageUri(vintage.getLocal_wine().getLocal_region().getWineImage()));
                        regionImage.centerCrop();
                        regionImage.fit();
                        regionImage.into(genericHolder.backgroundImage, null);
                        genericHolder.toning.setVisibility(View.GONE);
                    }

                    genericHolder.wineImage.setVisibility(View.INVISIBLE);
                    genericHolder.wineImagePerfectBottle.setVisibility(View.INVISIBLE);
                    genericHolder.perfectBottleShadow.setVisibility(View.INVISIBLE);
                    // A bottle URI selects the bottle image with its shadow. Otherwise the
                    // thumbnail is used with a placeholder and error image. The click handler
                    // makes the same choice.
                    Uri bottleUri = VintageHelper.getBottleUri(vintage);
                    if(bottleUri != null) {
                        genericHolder.wineImagePerfectBottle.setVisibility(View.VISIBLE);
                        genericHolder.perfectBottleShadow.setVisibility(View.VISIBLE);
                        loader = com.squareup.picasso.Picasso.get().load(bottleUri);
                        loader.noFade();
                        loader.placeholder(ImageConfig.getPlaceholderDrawable());
                        loader.fit();
                        loader.centerInside();
                        loader.into(genericHolder.wineImagePerfectBottle, null);
                    } else {
                        genericHolder.wineImage.setVisibility(View.VISIBLE);
                        loader = com.squareup.picasso.Picasso.get().load(VintageHelper.getVintageImageUri(vintage));
                        loader.error(R.drawable.thumbnail_placeholder);
                        loader.noFade();
                        loader.placeholder(R.drawable.thumbnail_placeholder);
                        loader.fit();
                        loader.centerCrop();
                        loader.transform(ImageConfig.thumbnailTransformation);
                        loader.into(genericHolder.wineImage, null);
                    }

                    //Winery name or Local winery name
                    String wineryName = "";
                    // A light winery name is used only when the local wine has no winery id.
                    // Otherwise the winery is loaded from the database by id. The name stays empty
                    // when neither source yields one.
                    Winery winery = null;
                    if (vintage.getLocal_wine() != null) {
                        if (vintage.getLocal_wine().getWinery_id() == null && (vintage.getLocal_wine().getLightWinery() != null && !TextUtils.isEmpty(vintage.getLocal_wine().getLightWinery().getName()))) {
                            wineryName = vintage.getLocal_wine().getLightWinery().getName();
                        } else {
                            if (vintage.getLocal_wine().getWinery_id() != null) {
                                winery = DatabaseHelper.getWineryDao().load(vintage.getLocal_wine().getWinery_id());
                            }
                            if (winery != null && !TextUtils.isEmpty(winery.getName())) {
                                wineryName = winery.getName();
                            }
                        }
                    }
                    genericHolder.wineryName.setText(wineryName);

                    // Year "N.V." appends the localized n_v string, "U.V." leaves the name alone,
                    // and any other year is appended as is. Example: name "Reserva" and year
                    // "2015" give "Reserva 2015". A null name gives " 2015", and no local wine
                    // with "U.V." sets null text.
                    String wineName = vintage.getYear();
                    String tempWineName = null;
                    if (vintage.getLocal_wine() != null) {
                        tempWineName = vintage.getLocal_wine().getName();
                    }
                    if ("N.V.".equalsIgnoreCase(vintage.getYear())) {
                        tempWineName = (tempWineName == null ? "" :tempWineName) + " " + activity.getString(R.string.n_v);
                    } else if (!"U.V.".equalsIgnoreCase(wineName)) {
                        wineName = wineName == null ? "" : wineName;
                        tempWineName = (tempWineName == null ? "" :tempWineName) + " " + wineName;
                    }

                    genericHolder.wineName.setText(tempWineName);

                    // Shows the region line when the region has a name or a country. Otherwise the
                    // line and the flag are hidden.
                    if (vintage.getLocal_wine() != null && vintage.getLocal_wine().getLocal_region() != null &&
                            (!TextUtils.isEmpty(vintage.getLocal_wine().getLocal_region().getName()) ||
                                    !TextUtils.isEmpty(vintage.getLocal_wine().getLocal_region().getCountry()))) {
                        genericHolder.wineRegionText.setVisibility(View.VISIBLE);
                        genericHolder.countryIcon.setVisibility(View.VISIBLE);
                        Locale currentLocale = MainApplication.locale;
                        String countryCode = vintage.getLocal_wine().getLocal_region().getCountry();
                        // Builds a Locale from the app language and the region's country code.
                        // getDisplayCountry then names that country in the default display locale.
                        // An empty code gives an empty name, so only the region name is shown.
                        Locale countryLocale = new Locale(currentLocale.getLanguage(), countryCode != null ? countryCode : "");
                        String countryName = countryLocale.getDisplayCountry();
                        if (!TextUtils.isEmpty(vintage.getLocal_wine().getLocal_region().getName())) {
                            genericHolder.wineRegionText.setText(vintage.getLocal_wine().getLocal_region().getName() + (TextUtils.isEmpty(countryName) ? "" : ", " + countryName));
                        } else {
                            genericHolder.wineRegionText.setText(countryName);
                        }
                        genericHolder.countryIcon.setImageDrawable(ViewUtils.getCountryFlagDrawable(activity, vintage.getLocal_wine().getLocal_region().getCountry()));
                    } else {
                        genericHolder.wineRegionText.setVisibility(View.GONE);
                        genericHolder.countryIcon.setVisibility(View.GONE);
                    }

                    // Clears every price view and badge before choosing one pricing path below.
                    genericHolder.avgPriceValue.setText("");
                    genericHolder.buyButtonContainer.setVisibility(View.GONE);
                    genericHolder.averagePriceContainer.setVisibility(View.GONE);
                    genericHolder.discountFrom.setVisibility(View.GONE);
                    genericHolder.editorsBadge.setVisibility(View.GONE);
                    PriceBadges.hideBadges(genericHolder.discountBadgeContainer);

                    // The cached offer, when present, takes priority over the vintage's own price
                    // data in every branch below.
                    PriceAvailabilityResponse.Price pa = null;
                    if (priceAvailabilityCache.containsKey(vintage.getId())) {
                        pa = priceAvailabilityCache.get(vintage.getId());
                    }

                    // List mode, meaning a list id, hideReviews or hidePrices, shows a cached
                    // offer as a buy button. Without one, it may show a buyable market price when
                    // showMarketPrice is set. It never shows an average price.
                    if (listId != null || hideReviews || hidePrices) {
                        Float minPrice = null;
                        Float minPriceDisc = null;
                        Currency minPriceCurrency = null;

                        if (pa != null) {
                            minPrice = pa.amount;
                            minPriceDisc = pa.discounted_from;
                            minPriceCurrency = currency;
                            // The cached price uses the adapter's currency field, not the offer's
                            // own currency.
                            PriceBadges.applyPrice(pa, genericHolder.discountBadgeContainer);
                        } else if (showMarketPrice && vintage.getPriceAvailability() != null &&
                                vintage.getPriceAvailability().getMarketPrice() != null &&
                                vintage.getPriceAvailability().getMarketPrice().getAmount() > 0 &&
                                (ActivityStore.buyableTypes.contains(vintage.getPriceAvailability().getMarketPrice().getType()) || PriceAvailabilityType.ppc.equals(vintage.getPriceAvailability().getMarketPrice().getType()))) {
                                PriceBadges.applyAvailability(vintage.getPriceAvailability(), genericHolder.discountBadgeContainer);
                                MarketPrice mp = vintage.getPriceAvailability().getMarketPrice();

                                if (ActivityStore.buyableTypes.contains(mp.getType())) {
                                    genericHolder.buyButtonContainer.setVisibility(View.VISIBLE);
                                    PriceViews.setPriceText(genericHolder.symbolLeft, genericHolder.priceText, genericHolder.symbolRight, mp.getAmount(), vintage.getPriceAvailability().getCurrency());
                                }
                            }

                        // Shows the strikethrough original price only when discounted_from exceeds
                        // the price. The discount is rounded to a whole percent: 20 from 25 gives
                        // (25 - 20) / 25 × 100 = 20.
                        if (minPrice != null) {
                            genericHolder.buyButtonContainer.setVisibility(View.VISIBLE);
                            PriceViews.setPriceText(genericHolder.symbolLeft, genericHolder.priceText, genericHolder.symbolRight, minPrice, minPriceCurrency);
                            if (hideReviews || hidePrices) {
                                if (minPriceDisc != null && minPriceDisc > 0 && minPriceDisc > minPrice) {
                                    genericHolder.discountFrom.setPaintFlags(genericHolder.discountFrom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    genericHolder.discountFrom.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(minPriceDisc, minPriceCurrency, MainApplication.formatLocale));
                                    genericHolder.discountFrom.setVisibility(View.VISIBLE);
                                    int discountPercentage = Math.round(((minPriceDisc - minPrice) / minPriceDisc) * 100);
                                    // With hidePrices, the editors badge appears when the discount
                                    // is below what PriceBadges counts as significant. It also
                                    // appears when there is no cached price at all.
                                    if (hidePrices && !PriceBadges.isSignificantDiscount(discountPercentage)) {
                                        genericHolder.editorsBadge.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            if (hidePrices) {
                                genericHolder.editorsBadge.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (pa != null) {
                        // Outside list mode, a cached offer shows a buy button when its type is
                        // buyable. A ppc offer is shown in the average-price area instead, titled
                        // as an online price.
                        PriceBadges.applyPrice(pa, genericHolder.discountBadgeContainer);
                        if (ActivityStore.buyableTypes.contains(pa.type)) {
                            genericHolder.buyButtonContainer.setVisibility(View.VISIBLE);
                            PriceViews.setPriceText(genericHolder.symbolLeft, genericHolder.priceText, genericHolder.symbolRight, pa.amount, currency);
                        } else if (PriceAvailabilityType.ppc.equals(pa.type)) {
                            // Only types that are buyable or ppc produce a visible price. Other
                            // cached types only apply their badges.
                            bindPriceText(genericHolder, pa.amount, true, currency);
                        }
                    } else if (showMarketPrice && vintage.getPriceAvailability() != null &&
                            vintage.getPriceAvailability().getMarketPrice() != null &&
                            vintage.getPriceAvailability().getMarketPrice().getAmount() > 0 &&
                            (ActivityStore.buyableTypes.contains(vintage.getPriceAvailability().getMarketPrice().getType()) || PriceAvailabilityType.ppc.equals(vintage.getPriceAvailability().getMarketPrice().getType()))) {
                        PriceBadges.applyAvailability(vintage.getPriceAvailability(), genericHolder.discountBadgeContainer);
                        MarketPrice mp = vintage.getPriceAvailability().getMarketPrice();

                        if (ActivityStore.buyableTypes.contains(mp.getType())) {
                            genericHolder.buyButtonContainer.setVisibility(View.VISIBLE);
                            PriceViews.setPriceText(genericHolder.symbolLeft, genericHolder.priceText, genericHolder.symbolRight, mp.getAmount(), vintage.getPriceAvailability().getCurrency());
                        } else if (PriceAvailabilityType.ppc.equals(mp.getType())){
                            // The market price's currency code is converted because it is stored
                            // as text on the availability record.
                            bindPriceText(genericHolder, mp.getAmount(), true, toCurrency(vintage.getPriceAvailability().getCurrency()));
                        }
                    } else if (vintage.getPriceAvailability() != null &&
                            vintage.getPriceAvailability().getMedian() != null &&
                            vintage.getPriceAvailability().getMedian().getAmount() > 0) {
                        // The last fallback is the median price, titled as an average. It uses the
                        // adapter currency when set, else the availability's currency code.
                        bindPriceText(genericHolder, vintage.getPriceAvailability().getMedian().getAmount(), false, currency != null ? currency : toCurrency(vintage.getPriceAvailability().getCurrency()));

                    }

                    //Review cache
                    genericHolder.reviewContainer.setVisibility(View.GONE);
                    // Resets the review area, badges, reviewer image and editor labels so a
                    // recycled card shows no leftover reviewer.
                    genericHolder.reviewShimmer.setVisibility(View.GONE);

                    genericHolder.featuredImage.setVisibility(View.GONE);
                    genericHolder.proImage.setVisibility(View.GONE);

                    genericHolder.profileImage.setImageDrawable(ImageConfig.defaultProfileDrawable());

                    genericHolder.editorName.setVisibility(View.GONE);
                    genericHolder.editorTitle.setVisibility(View.GONE);
                    genericHolder.reviewedBy.setVisibility(View.GONE);
                    genericHolder.reviewText.setText(null);

                    // A cached review fills the reviewer and its note. Line breaks are stripped so
                    // the note stays one paragraph before mentions are highlighted.
                    ReviewBackend review = reviewCache.get(vintage.getId());
                    if (review != null && !hideReviews) {
                        genericHolder.reviewContainer.setVisibility(View.VISIBLE);
                        genericHolder.reviewedBy.setVisibility(View.VISIBLE);
                        NetworkUtils.bindReviewer(review, genericHolder.aliasText, genericHolder.profileImage, genericHolder.featuredImage, genericHolder.proImage);
                        if (review.getNote() != null) {
                            //Clean new lines if any and set review text
                            String note = review.getNote().replaceAll("[\n\r]", "");
                            genericHolder.reviewText.setText(note);

                            //Highlight mentions in the review text
                            MentionHelper.getInstance().highlightMentions(genericHolder.reviewText, false);
                        }
                    } else if (hideReviews) {
                        // In hideReviews mode the review area shows a deal's offer title. The
                        // price comes from the override in market-price mode, else from the
                        // checkout cache, else from the deal cached under the vintage's cached
                        // offer id.
                        if (showMarketPrice) {
                            checkoutPrice = checkoutPriceOverride;
                        } else {
                            checkoutPrice = checkoutPriceCache.containsKey(vintage.getId()) ? checkoutPriceCache.get(vintage.getId()) : null;
                        }
                        // The deal fallback runs only when no checkout price was found and the
                        // offer cache is not empty.
                        if (checkoutPrice == null &&
                            priceAvailabilityCache != null &&
                            priceAvailabilityCache.size() != 0) {

                            PriceAvailabilityResponse.Price pa2 = priceAvailabilityCache.get(vintage.getId());
                            if (pa2 != null) {
                                DealResponse dealResponse = BandAdapterBase.dealCache.get(pa2.id);

                                if (dealResponse != null) {
                                    checkoutPrice = dealResponse.price;
                                }
                            }
                        }

                        // Needs a deal with promo info and a non-empty offer title. The alias is
                        // hidden because the text is not a user review.
                        if (checkoutPrice != null && checkoutPrice.deal != null && checkoutPrice.deal.promo_page_information != null) {
                            final PromoPageInformation promoInfo = checkoutPrice.deal.promo_page_information;
                            if (!TextUtils.isEmpty(promoInfo.offer_title)) {
                                genericHolder.reviewContainer.setVisibility(View.VISIBLE);
                                genericHolder.aliasText.setVisibility(View.GONE);
                                genericHolder.reviewText.setText(checkoutPrice.deal.promo_page_information.offer_title);
                                // Fetches the country manager off the main thread for the saved
                                // country and state. The call is skipped when no country is saved,
                                // and an IOException leaves the editor labels hidden.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences prefs = MainApplication.getPreferences();
                                        String currentCountry = prefs.getString("pref_key_country", "");
                                        String currentState = Address.getStateCode(CollectionHelper.getPreferenceString("pref_key_state", null), activity);

                                        if (!TextUtils.isEmpty(currentCountry)) {
                                            try {
                                                retrofit2.Response<CountryManager> mgrResponse = ApiProvider.getInstance().getService().getCountryManager(currentCountry, currentCountry, currentState).execute();
                                                if (mgrResponse != null && mgrResponse.isSuccessful()) {
                                                    final CountryManager mgr = (CountryManager) mgrResponse.body();
                                                    if (mgr != null && mgr.user != null && mgr.user.getAlias() != null) {
                                                        // Results are posted to the UI thread only while the
                                                        // activity is still running.
                                                        if (!activity.isFinishing()) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // By the time the request returns the holder may
                                                                    // have been recycled for another vintage. In that
                                                                    // case the result is dropped instead of written onto
                                                                    // the wrong card.
                                                                    if (getVintageAt(genericHolder.getAdapterPosition()) != vintage) {
                                                                        return;
                                                                    }
                                                                    genericHolder.editorName.setText(mgr.user.getAlias());
                                                                    if (mgr.user.image != null && VintageHelper.getVariationUri(mgr.user.image.variations) != null) {
                                                                        com.squareup.picasso.RequestCreator loader = com.squareup.picasso.Picasso.get().load(VintageHelper.getVariationUri(mgr.user.image.variations));
                                                                        loader.fit();
                                                                        loader.centerCrop();
                                                                        loader.transform(ImageConfig.profileTransformation);
                                                                        loader.error(ImageConfig.defaultProfileDrawable());
                                                                        loader.into(genericHolder.profileImage, null);
                                                                    }
                                                                    AnimationUtils.showView(genericHolder.editorName);
                                                                    AnimationUtils.showView(genericHolder.editorTitle);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            } catch (IOException e) {
                                            }
                                        }
                                    }
                                }).start();
                            }
                        } else if (!showMarketPrice && !pricedVintageIds.contains(vintage.getId())) {
                            // Without a promo, the shimmer stays until this vintage's id is in
                            // pricedVintageIds, unless market prices are shown.
                            genericHolder.reviewShimmer.setVisibility(View.VISIBLE);
                        }
                    } else if (!seenVintageIds.contains(vintage.getId())) {
                        //Show shimmer if no vintage review is cached
                        genericHolder.reviewShimmer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // The offer row is bound once for the adapter's lifetime. The shown flag keeps later
            // rebinds from binding it again.
            case 5: {
                if (holder instanceof OfferSubscribeAdapter.OfferSubscribeViewHolder) {
                    OfferSubscribeAdapter offerSubscribeAdapter2 = offerSubscribeAdapter;
                    OfferSubscribeAdapter.OfferSubscribeViewHolder offerSubscribeViewHolder = (OfferSubscribeAdapter.OfferSubscribeViewHolder)holder;
                    if (!offerSubscribeAdapter2.shown) {
                        offerSubscribeAdapter2.shown = true;
                        offerSubscribeAdapter2.bind(offerSubscribeViewHolder.contentView, offerSubscribeViewHolder.windowToken);
                    }
                }
            }
        }
    }

    /**
     * Fills the average-price area. The online flag picks the online-price title over the
     * average-price title.
     */
    public final void bindPriceText(VintageViewHolder holder, float amount, boolean online,
                                      Currency currency) {
        String price;
        price = com.android.vivino.views.TextUtils.avgPriceFormatter(amount, currency, MainApplication.formatLocale);
        holder.avgPriceValue.setText(price);
        holder.avgPriceTitle.setText(online ? R.string.online_price : R.string.avg_price);
        holder.averagePriceContainer.setVisibility(View.VISIBLE);
    }

    /** The currency of a stored availability's code; null for none. */
    static Currency toCurrency(String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know, and a
        // null code gives null.
        return currencyCode == null ? null : Currency.getInstance(currencyCode);
    }

    public synchronized void addVintage(Vintage vintage) {
        addVintages(Collections.singletonList(vintage));
    }

    /**
     * oldItemCount is taken before adding, and the parameter shadows the field. When the body was
     * the single empty or loading row and the list was empty, a full refresh replaces that row.
     */
    public synchronized void addVintages(List<Vintage> vintages) {
        int oldItemCount = getItemCount();
        this.vintages.addAll(vintages);
        if (oldItemCount == getHeaderCount() + 1 && this.vintages.size() == vintages.size()) {
            notifyDataSetChanged();
        } else if (loadingMore) {
            // Cleared before notifying so getItemCount already matches. The loading row at
            // oldItemCount - 1 becomes the first new card, and the rest are inserted after it.
            // Example: old count 6 and 4 new vintages give one change at 5 and three inserts from
            // 6.
            loadingMore = false;
            notifyItemChanged(oldItemCount - 1);
            if (vintages.size() > 1) {
                notifyItemRangeInserted(oldItemCount, vintages.size() - 1);
            }
        } else {
            // Plain append: the new cards start right after the previous last row.
            notifyItemRangeInserted(oldItemCount, vintages.size());
        }
    }

    /**
     * Merges offers by vintage id, replacing older entries. Rows already shown keep their price
     * until they rebind.
     */
    public void addPriceAvailabilities(LongSparseArray<PriceAvailabilityResponse.Price> priceAvailabilityList) {
        if (priceAvailabilityList != null) {
            this.priceAvailabilityCache.putAll(priceAvailabilityList);
        }
    }

    /**
     * Merges reviews by id without notifying, so cards change only when rebound.
     */
    public void addReviews(LongSparseArray<ReviewBackend> reviewList) {
        if (reviewList != null) {
            this.reviewCache.putAll(reviewList);
        }
    }

    /**
     * Appends ids without removing duplicates. They only stop the review shimmer on later binds.
     */
    public void addSeenVintageIds(List<Long> vintageIds) {
        if (vintageIds != null) {
            this.seenVintageIds.addAll(vintageIds);
        }
    }

    /**
     * Linear scan that returns the adapter position of the first matching id, header offset
     * included, or -1 when the id is absent.
     */
    public synchronized int indexOfVintageId(long vintageId) {
        for(Vintage v : vintages) {
            if(vintageId == v.getId()) {
                // indexOf searches again using Vintage equality, so the index comes from that
                // second lookup, not from the loop.
                return vintages.indexOf(v)+getHeaderCount();
            }
        }
        return -1;
    }

    /**
     * Exposes this instance to band code that works through the collection interface.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        return this;
    }

    /**
     * Stores or replaces the checkout price for one vintage by merging a one-entry array into the
     * cache.
     */
    public void putCheckoutPrice(long vintageId, CheckoutPrice checkoutPrice) {
        LongSparseArray<CheckoutPrice> chachedCheckoutList = new LongSparseArray<>(1);
        chachedCheckoutList.put(vintageId, checkoutPrice);
        this.checkoutPriceCache.putAll(chachedCheckoutList);
    }

    public void setClickListener(BandClickHandler clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does nothing before the header exists. Otherwise it asks the helper for the selected count
     * and applies it to every tab whose tag equals the filter.
     */
    public void updateTabBadge(final WineFilter filter) {
        if (groupViewHolder == null || groupViewHolder.filterTabs == null) {
            return;
        }

        int selectedNumberOfItems = this.checkoutSourceHelper.getSelectedNumberOfItems(filter);

        for (int i = 0; i < groupViewHolder.filterTabs.getTabCount(); i++) {
            final TabLayout.Tab tab = groupViewHolder.filterTabs.getTabAt(i);
            final WineFilter filterFromTabButton = (WineFilter) tab.getTag();
            if (filter.equals(filterFromTabButton)) {
                setTabBadgeCount(selectedNumberOfItems, tab);
            }
        }
    }

    /**
     * A positive count activates the tab's custom view, sets grey title text and shows the count
     * in the badge, so 3 selected shows "3". Zero or less deactivates the view, sets light title
     * text and hides the badge.
     */
    public static void setTabBadgeCount(int selectedNumberOfItems, TabLayout.Tab tab) {
        final TextView customTab = (TextView) tab.getCustomView().findViewById(R.id.badge);
        TextView badge = customTab;

        boolean hasSelectedItems = selectedNumberOfItems > 0;
        if (hasSelectedItems) {
            tab.getCustomView().setActivated(true);
            final TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
            Context context = tab.getCustomView().getContext();
            int colorResource = R.color.grey_text;
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, colorResource));
            badge.setVisibility(View.VISIBLE);
            TextView countText = badge;
            countText.setText(String.valueOf(selectedNumberOfItems));

        } else {
            // The else branch is also the reset path when a filter's last selection is cleared.
            tab.getCustomView().setActivated(false);
            final TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(tab.getCustomView().getContext(), R.color.light_text));
            badge.setVisibility(View.GONE);
        }
    }
}
