/*
 * Builds and manages the market screen's list of bands. buildBands assembles three groups: top, a
 * middle group that remote config can shuffle, and an end group. It slots the offers band right
 * after the promos band. When the launching intent names a SectionType, it pulls the matching band
 * out and adds it before all others. Later insertions and moves put bands at index 1 of the
 * adapter's own list and refresh. A preference listener flags country or state changes so that the
 * next ProfileRefreshEvent reloads the market once. onResume reloads it when the newest matched
 * scan's creation time changes.
 */
package com.soltator.android.marketsection;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.soltator.android.marketsection.activities.OrderHistoryActivity;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.core.base.data.query.MarketQuery;
import app.core.base.data.requests.SearchFilters;
import app.core.base.ui.BandListFragment;
import app.vintage.band.adapter.StableIdListAdapter;
import app.market.section.panels.CellarBand;
import app.market.sections.BandController;
import app.market.sections.BazookaBand;
import app.market.sections.BestOfStyleBand;
import app.market.sections.ComputationalTopListAdapter;
import app.market.sections.CouponSection;
import app.market.sections.EditorialAdapter;
import app.market.sections.EditorialTopList;
import app.market.sections.ExploreSection;
import app.market.sections.FriendsFavouritesSection;
import app.market.sections.GuideBand;
import app.market.sections.LastCardSection;
import app.market.sections.MarketBandSection;
import app.market.sections.MerchantsAdapter;
import app.market.sections.MixedCaseBand;
import app.market.sections.MixedCasesSection;
import app.market.sections.OffersSection;
import app.market.sections.PremiumAdapter;
import app.market.sections.PremiumBannerBand;
import app.market.sections.PriceAgentTopList;
import app.market.sections.PromosAdapter;
import app.market.sections.RecommendedMlSection;
import app.market.sections.ShopTitleSection;
import app.market.sections.SimilarToLastScannedSection;
import app.market.sections.SimilarWinesBand;
import app.market.sections.BandsAdapter;
import app.market.sections.TakeoverExploreSection;
import app.market.sections.TopBandAdapter;
import app.market.sections.TopListsAdapter;
import app.market.sections.WishlistSection;
import app.market.sections.WorthTastingAgainSection;
import h.x.a.b;
import app.common.CollectionHelper;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.main.common.jobs.MarketRefreshJob;
import app.jobs.events.MarketReloadEvent;
import app.jobs.events.ProfileRefreshEvent;

import app.common.ErrorParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class MarketSectionFragment extends BandListFragment {

    public static String TAG = MarketSectionFragment.class.getSimpleName();
    /**
     * Kept so that onDestroy can unregister the same listener instance that onCreate registered.
     */
    public PreferenceListener prefListener;
    /**
     * Set by the preference listener on a country or state change and cleared by the
     * ProfileRefreshEvent handler after it reloads. Other profile refreshes do nothing while it is
     * false.
     */
    public boolean needsRefresh;


    /**
     * Top shop item.
     */
    public SectionType topShopItem;
    /**
     * Held so that resetSupercard can disable this band after request 862 returns RESULT_OK.
     */
    public PremiumBannerBand supercardItem;
    /**
     * Created hidden. The MarketReloadEvent handler reloads it while it is in the adapter's list.
     */
    public MarketBandSection marketItem;
    /**
     * Created only when no section was requested. setBazookaEnabled checks it for null before use.
     */
    public BazookaBand bazookaItem;

    @Override
    public synchronized void buildBands() {
        // A missing extra gives null. Any exception, such as no activity or a failed cast, is
        // ignored and keeps the previous value of topShopItem.
        try {
            topShopItem = (SectionType) getActivity().getIntent().getSerializableExtra("top_shop_item");
        } catch (Exception ignored) {

        }

        List<BandController> top = new ArrayList<BandController>();
        List<BandController> middle = new ArrayList<BandController>();
        List<BandController> end = new ArrayList<BandController>();

        // The bazooka band is added only when no section is requested, and it is then the first
        // band of all. With a requested section, that section leads instead.
        if (topShopItem == null) {
            bazookaItem = new BazookaBand(adapter);
            top.add(bazookaItem);
        }
        top.add(new TopBandAdapter(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        top.add(new MixedCaseBand(adapter, getActivity()));
        top.add(new ShopTitleSection(adapter));
        top.add(new MixedCasesSection(adapter, getActivity()));
        top.add(new EditorialAdapter(adapter, getActivity()));
        top.add(new BandsAdapter(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        top.add(new CouponSection(adapter, getActivity()));

        middle.add(new GuideBand(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new CellarBand(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new SimilarToLastScannedSection(adapter, getActivity(), getActivity().getSupportFragmentManager()));

        middle.add(new ComputationalTopListAdapter(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new RecommendedMlSection(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        supercardItem = new PremiumBannerBand(adapter, MarketSectionFragment.this);
        middle.add(supercardItem);
        middle.add(new PremiumAdapter(adapter, getActivity()));
        middle.add(new PromosAdapter(adapter, getActivity()));


        middle.add(new WishlistSection(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new SimilarWinesBand(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new BestOfStyleBand(adapter, getActivity(), getActivity().getSupportFragmentManager(), MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND));
        middle.add(new WorthTastingAgainSection(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new ExploreSection(adapter, getActivity(), getActivity().getSupportFragmentManager(), MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND));
        middle.add(new PriceAgentTopList(adapter, getActivity(), getActivity().getSupportFragmentManager()));
        middle.add(new FriendsFavouritesSection(adapter, getActivity(), getActivity().getSupportFragmentManager()));

        // Starts with fresh search filters for the MARKET screen.
        marketItem = new MarketBandSection(adapter, SearchFilters.create(), MarketQuery.Screen.MARKET);
        marketItem.visible = false;
        middle.add(marketItem);
        middle.add(new TopListsAdapter(adapter, getActivity(), getActivity().getSupportFragmentManager()));

        middle.add(new EditorialTopList(adapter, getActivity(), getActivity().getSupportFragmentManager()));


        // The middle group is shuffled only when the flag equals exactly 1. Any other value keeps
        // the order built above.
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_random_order) == 1L) {
            //randomize the order in which the middle elements appear:
            Collections.shuffle(middle);
        }

        // The offers section goes right after the promos section.
        int promosSectionPosition = middle.size();
        // PromosAdapter is always added to middle, and shuffling keeps it there, so this search
        // always finds it. Unshuffled, Guide is 0 through Premium at 6, so promos is at 7 and
        // offers goes in at 8.
        for (int i = 0; i < middle.size(); i++) {
            if (middle.get(i) instanceof PromosAdapter) {
                promosSectionPosition = i;
                break;
            }
        }
        promosSectionPosition += 1;
        // When the offers band allows collapsing, the recycler view is set to take focus before
        // its children.
        middle.add(promosSectionPosition, new OffersSection(adapter, getActivity(), new OffersSection.Callback() {
            @Override
            public void collapseAllowed() {
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        }));

        // End bands are added after the middle group whether or not it was shuffled.
        end.add(new MerchantsAdapter(adapter, getActivity()));
        end.add(new LastCardSection(adapter, getActivity()));


        // Move the requested section to the top
        if (topShopItem != null) {
            // Searches top, then middle, then end. Each takeMatchingItem call removes the band it
            // finds from its group, so the band is added once, ahead of everything, and not again
            // in its group. For example, BAND_CELLAR finds nothing in top and takes CellarBand
            // from middle.
            BandController topItemSection = takeMatchingItem(top);
            if (topItemSection == null) {
                topItemSection = takeMatchingItem(middle);
                if (topItemSection == null) {
                    topItemSection = takeMatchingItem(end);
                }
            }

            if (topItemSection != null) {
                addBand(topItemSection);
            }
        }
        // Groups are added in order after any requested band.
        addBands(top);
        addBands(middle);
        addBands(end);
    }

    /**
     * Needs buildBands to have run, since it uses supercardItem. It disables that band and
     * notifies it to redraw.
     */
    public void resetSupercard() {
        supercardItem.enabled = false;
        supercardItem.notifyChanged(0);
    }

    public void addExploreItem(Uri deepLink, String title, String hint) {
        // The deep link's encoded query carries over onto the explore URL. For example, a query
        // "country=fr" gives baseUrl + "/vintages/_explore?country=fr".
        String url = ApiProvider.getInstance().baseUrl + "/vintages/_explore?" + deepLink.getEncodedQuery();
        TakeoverExploreSection band = new TakeoverExploreSection(adapter, (AppCompatActivity) getActivity(), null, url, hint, title);
        // newList is adapter.items itself, not a copy, so the insert changes the adapter's list
        // directly. Index 1 keeps the first band in place.
        List<b> newList = adapter.items;
        newList.add(1, band);

        // The bands' own adapter gets the new band (a new adapter would leave every band telling
        // the old one of its changes). The bands after it change view types, so updateAdapter
        // drops the rows shown for the old ones; refresh then shows it.
        updateAdapter();
        refresh(true);
    }

    /**
     * Sections a launching intent can ask to show first. takeMatchingItem maps each value to one
     * band class, and all six SUPERCARD values map to BandsAdapter.
     */
    public enum SectionType {
        SUPERCARD_BEST_FROM_YOUR_WISH_LIST,
        SUPERCARD_WORTH_TASTING_AGAIN,
        SUPERCARD_BEST_SOLTATOR_DEAL,
        SUPERCARD_NUMBER_ONE_WINE,
        SUPERCARD_ML_RECOMMENDATION,
        SUPERCARD_FAVOURITE_REGIONAL_STYLE,
        BAND_OFFERS,
        BAND_COMPUTATIONAL,
        BAND_GUIDE,
        BAND_WORTH_TASTING_AGAIN,
        BAND_SIMILAR_TO_LAST_RATED,
        BAND_SIMILAR_TO_LAST_SCANNED,
        BAND_FRIENDS_FAVOURITES,
        BAND_WISHLISTED,
        BAND_CELLAR,
    }

    /**
     * Removes and returns the first band in the list that matches topShopItem. Returns null when
     * topShopItem or the list is null, or when nothing matches. For a SUPERCARD type it also
     * copies the requested type into the BandsAdapter's sectionType.
     */
    public BandController takeMatchingItem(List<BandController> super_band) {
        if (topShopItem != null && super_band != null) {
            // Caching the size in l holds up because the only removal is followed at once by a
            // return.
            for (int i = 0, l = super_band.size(); i < l; i++) {
                BandController band = super_band.get(i);
                boolean match = false;
                switch (topShopItem) {
                    case SUPERCARD_BEST_FROM_YOUR_WISH_LIST:
                    case SUPERCARD_WORTH_TASTING_AGAIN:
                    case SUPERCARD_BEST_SOLTATOR_DEAL:
                    case SUPERCARD_NUMBER_ONE_WINE:
                    case SUPERCARD_ML_RECOMMENDATION:
                    case SUPERCARD_FAVOURITE_REGIONAL_STYLE:
                        if (band instanceof BandsAdapter) {
                            ((BandsAdapter) band).sectionType = topShopItem;
                            match = true;
                        }
                        break;
                    case BAND_CELLAR:
                        if (band instanceof CellarBand) {
                            match = true;
                        }
                        break;
                    case BAND_COMPUTATIONAL:
                        if (band instanceof ComputationalTopListAdapter) {
                            match = true;
                        }
                        break;
                    case BAND_FRIENDS_FAVOURITES:
                        if (band instanceof FriendsFavouritesSection) {
                            match = true;
                        }
                        break;
                    case BAND_GUIDE:
                        if (band instanceof GuideBand) {
                            match = true;
                        }
                        break;
                    case BAND_OFFERS:
                        // BAND_OFFERS selects the promos band, not OffersSection.
                        if (band instanceof PromosAdapter)
                            match = true;
                        break;
                    case BAND_SIMILAR_TO_LAST_RATED:
                        if (band instanceof SimilarWinesBand) {
                            match = true;
                        }
                        break;
                    case BAND_SIMILAR_TO_LAST_SCANNED:
                        if (band instanceof SimilarToLastScannedSection) {
                            match = true;
                        }
                        break;
                    case BAND_WISHLISTED:
                        if (band instanceof WishlistSection) {
                            match = true;
                        }
                        break;
                    case BAND_WORTH_TASTING_AGAIN:
                        if (band instanceof WorthTastingAgainSection) {
                            match = true;
                        }
                        break;
                }
                if (match) {
                    super_band.remove(i);
                    return band;
                }
            }
        }
        return null;
    }

    /**
     * Static, so it is shared by every instance of this fragment and outlives its recreation. It
     * holds the creation time of the newest matched scan that onResume last saw.
     */
    public static Date lastCreatedAt = null;

    public synchronized void setBazookaEnabled(boolean enabled) {
        // Does nothing when no bazooka band was built, for example when a section was requested.
        // Otherwise it records the change with analytics and redraws item 0. When the bazooka band
        // exists it is the first band, and inserts here go to index 1.
        if (bazookaItem != null) {
            MainApplication.analytics.track("notifyBazooka", Boolean.toString(enabled));
            if (enabled) {
                bazookaItem.visible = true;
            } else {
                bazookaItem.visible = false;
            }
            // refresh the first item
            adapter.notifyItemRangeChanged(0, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and other result codes never reach super. Request
        // code 862 resets the supercard, and any other OK result goes to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 862:
                    resetSupercard();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // Listen to preferences change
        prefListener = new PreferenceListener();
        // Registered here and unregistered in onDestroy.
        MainApplication.getPreferences().registerOnSharedPreferenceChangeListener(prefListener);
    }

    /** The market's menu: order history, once the user has orders (pref order_history_exists). */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.soltator.android.R.menu.menu_market, menu);
        // Read each time the menu is built. The listener invalidates the menu when this preference
        // changes, so the item appears once the preference turns true.
        menu.findItem(com.soltator.android.R.id.order_history).setVisible(MainApplication.getPreferences().getBoolean("order_history_exists", false));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the order history item is handled here. Every other item goes to super.
        if (item.getItemId() != com.soltator.android.R.id.order_history) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(getActivity(), OrderHistoryActivity.class));
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView, so the content view passed in already exists.
        ErrorParser.setup(FeedSource.MARKET, getActivity(), rootView, contentView, 0f);

        return contentView;
    }

    @Override
    public void onDestroy() {
        // The listener is null only if onCreate did not reach its creation.
        if (prefListener != null) {
            MainApplication.getPreferences().unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        // BandListFragment registers the fragment with EventBus when it is created.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ProfileRefreshEvent event) {
        // Acts only after a country or state change has set needsRefresh, and only while an
        // adapter exists. It refreshes the list, queues a MarketRefreshJob in the background, then
        // clears the flag. Later ProfileRefreshEvents are ignored until the next change.
        if (needsRefresh && adapter != null) {
            refresh(true);
            MainApplication.jobManager.addJobInBackground(new MarketRefreshJob(true));
            needsRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finds the current newest user vintage whose linked label scan has the Matched status.
        // The query is filtered by CollectionHelper's condition on User_id and joined on
        // Local_label_id.
        QueryBuilder<UserVintage> userVintageQueryBuilder = DatabaseHelper.getUserVintageDao().queryBuilder();
        userVintageQueryBuilder.where(CollectionHelper.conditionFor(UserVintageDao.Properties.User_id));
        Join<UserVintage, LabelScan> joinQueryBuilder =
                userVintageQueryBuilder.join(UserVintageDao.Properties.Local_label_id, LabelScan.class);
        joinQueryBuilder.where(LabelScanDao.Properties.Match_status.eq(MatchStatus.Matched));
        UserVintage userVintage = (UserVintage) CollectionHelper.findFirst(userVintageQueryBuilder, " DESC",
                new Property[]{UserVintageDao.Properties.Id}, 1);
        // With no matched vintage nothing happens. The first visit only records the time. A later
        // visit with a different time records it and reloads. For example, recorded T1 and a new
        // scan at T2 sets T2 and calls reloadMarket.
        if (userVintage != null) {
            String createdAt = "created at: " + userVintage.getCreated_at();
            if (lastCreatedAt == null) {
                lastCreatedAt = userVintage.getCreated_at();
            } else if (!lastCreatedAt.equals(userVintage.getCreated_at())) {
                lastCreatedAt = userVintage.getCreated_at();
                // refresh market
                reloadMarket();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MarketReloadEvent event) {
        // Only reloads while marketItem is in the adapter's list. SearchFilters is reset with the
        // band's canceled value before loading.
        if (adapter.items.contains(marketItem)) {
            SearchFilters.reset(marketItem.canceled);
            marketItem.load();
        }
    }

    /**
     * Moves the band of the given type to position 1 and refreshes the view.
     */
    public void moveBandToFront(final Band.Type key) {
        // The unknown type never moves a band.
        if (!Band.Type.unknown.equals(key)) {
            List<b> oldList = adapter.items;
            // Both names point at adapter.items, so the remove and insert change the adapter's
            // list in place.
            List<b> newList = oldList;
            for (b item : oldList) {
                if (item instanceof BandController && key.equals(((BandController) item).getType())) {
                    // Changing the list during the for-each works only because the method returns
                    // right after. Iterating further would throw ConcurrentModificationException.
                    // Only the first band of that type moves, and one already at index 1 stays
                    // there but still refreshes.
                    newList.remove(item);
                    newList.add(1, item);
                    updateAdapter();
                    refresh(true);
                    return;
                }
            }
        }
    }


    public class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            final String pref_key_country = "pref_key_country";
            final String pref_key_state = "pref_key_state";
            // A first order found shows the order history entry.
            if ("order_history_exists".equals(key) && getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            // Either location preference marks the market for a reload on the next
            // ProfileRefreshEvent.
            if (pref_key_country.equals(key) || pref_key_state.equals(key)) {
                needsRefresh = true;
                // Register for the event that triggers the market refresh
                if (!EventBus.getDefault().isRegistered(MarketSectionFragment.this)) {
                    EventBus.getDefault().register(MarketSectionFragment.this);
                }
            }
        }
    }
}
