package com.soltator.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.android.vivino.MainApplication;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.marketsection.MarketSectionFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import adventure.sync.AdventureSyncTask;
import androidx.appcompat.app.AlertDialog;
import app.auth.SignInActivity;
import app.jobs.FetchNetPromoterJob;
import app.jobs.events.NetPromoterLoaded;
import app.jobs.events.NetPromoterShown;
import com.android.vivino.jsonModels.NetPromoterPrompt;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.main.core.engagement.EngagementCardType;
import com.android.vivino.activities.EngagementActivity;
import app.jobs.FetchSocialSuggestionsJob;
import app.jobs.ScanLabelImageJob;
import app.jobs.events.LabelScanEvent;
import app.jobs.events.ScanResultEvent;
import app.jobs.events.WineListScanEvent;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import ui.wine.detail.WineDetailsActivity;
import app.db.DatabaseHelper;
import com.android.soltator.camera.ScanPreviewActivity;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.QuickCompareDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.activities.CompareWinesActivity;
import app.feed.ui.ActivityFeedFragment;
import app.model.ids.IntId;
import com.android.vivino.activities.ExploreResultsActivity;
import app.filter.ui.ProfileFragment;
import app.location.CartManager;
import app.location.GoogleSignInHelper;
import app.shoppingcart.CartsOverviewListener;
import app.shoppingcart.ShoppingCartsOverviewFragment;
import app.usp.UspActivity;

/**
 * The launcher: the main tabs, each a fragment of its own. The extra {@link #EXTRA_TAB} picks the
 * tab shown. The pager tells each tab when it is the one shown (setUserVisibleHint), which the feed
 * and profile tabs load on.
 */
public class MainActivity extends BaseActivity implements CartsOverviewListener {

    public static final String EXTRA_TAB = "tab";
    /** The market is the first tab. */
    public static final int TAB_MARKET = 0;

    private final List<Integer> titles = new ArrayList<>();
    private final List<Supplier<Fragment>> tabs = new ArrayList<>();
    private ViewPager pager;
    /** An explore link (soltator://explore?query&title=..&hint=..) waiting for the market's bands. */
    private Uri exploreLink;
    /** The local id of a wine list scan sent to the app whose wine opens once it is matched. */
    private Long wineListScanId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first start shows the onboarding pages once, before sign-in; they come back here.
        if (CoreApplication.getCurrentUserId() == 0 && !CoreApplication.getPreferences().getBoolean(UspActivity.PREF_SEEN, false)) {
            startActivity(new Intent(this, UspActivity.class));
            finish();
            return;
        }
        // Signed out, or the token the sign-in stored has expired: the sign-in screen comes instead
        // (it signs in again from the saved credential), and opens the tabs once signed in.
        if (CoreApplication.getCurrentUserId() == 0
                || CoreApplication.getPreferences().contains("token_expires_in") && GoogleSignInHelper.isTokenExpired()) {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        addTab(R.string.tab_market, MarketSectionFragment::new);
        addTab(R.string.tab_feed, ActivityFeedFragment::new);
        addTab(R.string.tab_profile, ProfileFragment::new);
        addTab(R.string.tab_carts, ShoppingCartsOverviewFragment::new);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).get();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles.get(position));
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Reselecting the feed tab takes the feed back to its top.
        ((TabLayout) findViewById(R.id.tabs)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ActivityFeedFragment && tab.getPosition() == titles.indexOf(R.string.tab_feed)) {
                        ((ActivityFeedFragment) fragment).scrollToTop();
                    }
                }
            }
        });
        // The signed-in user's adventures are brought up to date at each start.
        if (CoreApplication.getCurrentUserId() != 0) {
            MainApplication.jobManager.addJobInBackground(new AdventureSyncTask());
            // Suggestions from the user's Facebook friends (the job does nothing when not signed in there).
            MainApplication.jobManager.addJobInBackground(new FetchSocialSuggestionsJob(true, true));
            // The user's open carts, kept by the backend.
            CartManager.load();
            // The net promoter question, asked once, when the remote flag survey_trigger_time
            // (seconds after signing in; 0 for never) has passed.
            long trigger = RemoteConfigManager.getInstance().getLong(RemoteFlag.survey_trigger_time);
            long signedInAt = Long.parseLong(CoreApplication.getPreferences().getString("token_added_time", "0"));
            if (trigger > 0 && !CoreApplication.getPreferences().getBoolean("net_promoter_shown", false)
                    && System.currentTimeMillis() >= signedInAt + trigger * 1000) {
                MainApplication.jobManager.addJobInBackground(new FetchNetPromoterJob());
            }
        }
        if (savedInstanceState == null) {
            showEngagementCard();
        }
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof MarketSectionFragment) showExploreLink((MarketSectionFragment) f);
            }
        }, false);
        if (savedInstanceState == null) onNewIntent(getIntent());
        // Recreated, the market tab builds its bands anew: an explore link's band comes back.
        else if (getIntent().getData() != null && "explore".equals(getIntent().getData().getHost())) exploreLink = getIntent().getData();
    }

    /**
     * With the remote flag engagement_cards on, shows the signed-in user the first engagement card
     * not seen yet (EngagementActivity marks a card seen when it opens). Cards 16 and 19 are about a
     * given wine and are not shown from here.
     */
    private void showEngagementCard() {
        long userId = CoreApplication.getCurrentUserId();
        if (userId == 0 || RemoteConfigManager.getInstance().getLong(RemoteFlag.engagement_cards) != 1) return;
        for (EngagementCardType card : EngagementCardType.values()) {
            if (card == EngagementCardType.SIXTEEN || card == EngagementCardType.NINETEEN) continue;
            if (!CoreApplication.getPreferences().getBoolean("EngagementCard-" + card.details.id + userId, false)) {
                startActivity(new Intent(this, EngagementActivity.class).putExtra(EngagementActivity.engagementIdExtraKey, card.details.id));
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** IntId(1) (the market's "Show me" card) opens the wine explorer search. */
    @Subscribe
    public void onEvent(IntId id) {
        if (id.value == 1) {
            startActivity(new Intent(this, ExploreResultsActivity.class));
        }
    }

    /** Asks the loaded net promoter question: a score from 0 to 10, or not now. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetPromoterLoaded loaded) {
        NetPromoterPrompt prompt = FetchNetPromoterJob.netPromoterPrompt;
        String[] scores = new String[11];
        for (int i = 0; i < scores.length; i++) scores[i] = String.valueOf(i);
        new AlertDialog.Builder(this).setTitle(prompt.question)
                .setItems(scores, (dialog, score) -> CoreApplication.instance.trackEvent("Net promoter", prompt.id + ": " + score))
                .setNegativeButton(R.string.net_promoter_not_now, null)
                .setOnDismissListener(dialog -> EventBus.getDefault().post(new NetPromoterShown()))
                .show();
    }

    /** A question answered, dismissed or given up on is not asked again. */
    @Subscribe
    public void onEvent(NetPromoterShown shown) {
        CoreApplication.getPreferences().edit().putBoolean("net_promoter_shown", true).apply();
    }

    /**
     * A label image sent to the app was stored and uploaded: its preview opens over the user's wine
     * of that scan, or the quick-compare list when it was scanned to compare.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LabelScanEvent event) {
        if (event.file == null) return;
        LabelScan scan = DatabaseHelper.getLabelScanDao().queryBuilder()
                .where(LabelScanDao.Properties.Image_path.eq(event.file.getPath())).limit(1).unique();
        if (scan == null) return;
        UserVintage wine = DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.Local_label_id.eq(scan.getLocal_id())).limit(1).unique();
        if (wine != null) {
            startActivity(new Intent(this, ScanPreviewActivity.class).putExtra("local_wine_id", wine.getLocal_id()).putExtra("fromsendto", event.fromShare));
        } else if (DatabaseHelper.getQuickCompareDao().queryBuilder().where(QuickCompareDao.Properties.Label_id.eq(scan.getLocal_id())).count() > 0) {
            startActivity(new Intent(this, CompareWinesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * A wine list image sent to the app was stored and uploaded: the page of the wine found on it
     * opens once the scan is matched (a wine list becomes no wine of the user).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WineListScanEvent event) {
        LabelScan scan = DatabaseHelper.getLabelScanDao().queryBuilder()
                .where(LabelScanDao.Properties.Image_path.eq(event.file.getPath())).limit(1).unique();
        if (scan == null) return;
        wineListScanId = scan.getLocal_id();
        showWineListScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanResultEvent event) {
        if (event.localId != null && event.localId.equals(wineListScanId)) showWineListScan();
    }

    /** Opens the wine page of the waiting wine list scan once its match and its wine are stored. */
    private void showWineListScan() {
        LabelScan scan = DatabaseHelper.getLabelScanDao().load(wineListScanId);
        if (scan.getMatch_status() == MatchStatus.Matched && scan.getVintage_id() != null && DatabaseHelper.getVintageDao().load(scan.getVintage_id()) != null) {
            wineListScanId = null;
            startActivity(new Intent(this, WineDetailsActivity.class).putExtra(WineDetailsActivity.EXTRA_VINTAGE_ID, scan.getVintage_id()));
        }
    }

    private void addTab(int title, Supplier<Fragment> fragment) {
        titles.add(title);
        tabs.add(fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) pager.setCurrentItem(intent.getIntExtra(EXTRA_TAB, TAB_MARKET));
        // A label image linked into the app (soltator://scan?scan_label_url=...&scan_mode=...) is
        // copied and sent for matching in the background.
        Uri link = intent.getData();
        if (link != null && link.isHierarchical() && link.getQueryParameter("scan_label_url") != null) {
            MainApplication.jobManager.addJobInBackground(new ScanLabelImageJob(link));
        }
        // An explore link puts its takeover band on the market tab, once the tab has its bands.
        if (link != null && link.isHierarchical() && "explore".equals(link.getHost())) {
            exploreLink = link;
            pager.setCurrentItem(TAB_MARKET);
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MarketSectionFragment && f.getView() != null) showExploreLink((MarketSectionFragment) f);
            }
        }
    }

    private void showExploreLink(MarketSectionFragment market) {
        if (exploreLink != null) {
            market.addExploreItem(exploreLink, exploreLink.getQueryParameter("title"), exploreLink.getQueryParameter("hint"));
            exploreLink = null;
        }
    }

    /** With no cart left, the carts tab hands over to the market, where wines are added. */
    @Override
    public void onCartsEmpty() {
        // Only while the carts tab is shown (the pager also resumes the tabs beside the current
        // one), and after the pager's own update.
        if (pager.getCurrentItem() == titles.indexOf(R.string.tab_carts)) {
            pager.post(() -> pager.setCurrentItem(TAB_MARKET));
        }
    }
}
