/*
 * Shows a user's profile as one RecyclerView. Its adapter's items list is filled in a fixed order:
 * a header, then adventures, then for the own profile the vintages and optional market bands, then
 * wishlist, style, style-list and adventure modules. The user id and optional SEO name come from
 * the arguments. The own user is read from the local database; another user, or an own user with
 * no database row, is fetched from the API, and bindUserProfile builds everything after the header
 * once a user exists. For the own profile, onResume and several EventBus events rerun
 * startDataLoad, an AsyncTask that reads counts and vintages off the main thread and pushes them
 * into the header and vintage binders.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.WineImage;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.profile.UserProfileActivity;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.google.android.material.snackbar.Snackbar;
import com.soltator.android.CoreApplication;

import app.auth.SignInActivity;
import com.helpshift.support.activities.ParentActivity;
import app.config.TweaksActivity;
import app.media.ImageUrls;
import app.core.main.VintageStore;
import app.core.main.adapters.VintagesBinder;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.core.main.host.ProfileHost;
import app.core.main.jobs.DownloadUserWineDataJob;
import app.jobs.ScanUploadTask;
import app.jobs.UserLoadedEvent;
import app.jobs.UserRefreshEvent;
import app.jobs.events.AdventureEvent;
import app.jobs.events.LabelScanEvent;
import app.jobs.events.ProfileRefreshEvent;
import app.jobs.events.ScanEvent;
import app.jobs.events.VintageChangedEvent;
import app.jobs.events.WineDataEvent;
import app.core.main.modules.AdventureModule;
import app.core.main.modules.StyleListModule;
import app.core.main.modules.StyleModule;
import app.core.main.modules.WishlistModule;
import app.location.AccountHelper;
import app.network.NetworkUtils;
import app.location.FeedSource;
import app.analytics.MarketEvent;
import app.shoppingcart.BandCallback;
import app.market.sections.WishlistSection;
import app.market.sections.WorthTastingAgainSection;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import h.x.a.d_2;
import feature.wine.adventures.binders.AdventuresBinder;
import app.adventure.manager.AdventureManager;
import adventure.sync.event.SyncCompletedEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.common.ErrorParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.DaoException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import soltator.web.app.R;

/**
 * Passed twice to ProfileHeaderBinder, once in each interface role, so the header reads counts and
 * profile text from here and reports tab and expansion changes back.
 */
public class ProfileFragment extends Fragment implements ProfileHost, ProfileHeaderBinder.Listener {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Looked up in onCreateView; onActivityCreated sets its adapter, and AdventureEvent handling
     * waits until that adapter exists.
     */
    public RecyclerView recyclerView;

    /**
     * Header binder, always the first entry of concatAdapter.items. updateDownloadState uses it
     * without a null check, so that method must not run before onActivityCreated has created it.
     */
    public ProfileHeaderBinder profileAdapter;

    /**
     * Created in bindUserProfile. bindAdventures returns early while it is null, so adventure
     * results that arrive before the user is bound are dropped.
     */
    public AdventuresBinder adventureAdapter;
    /**
     * Header counts, null until the first startDataLoad completes; the getters below hand them to
     * the header as they are, null included.
     */
    public Integer ownedWineCount;
    public Integer listCount;
    public Integer reviewCount;
    public Integer vintageCount;

    /**
     * Created in bindUserProfile for every bound profile and fed with styles by the AdventureEvent
     * handler.
     */
    public WishlistModule wishlistModule;

    public StyleModule styleModule;
    public StyleListModule styleListModule;
    /**
     * collapsed is what isCollapsed reports; expandedStyles keeps the last value given to
     * setExpanded and feeds the collapsed calculation in the AdventureEvent handler.
     */
    public boolean collapsed;
    public boolean expandedStyles;

    public AdventureModule adventureModule;
    /**
     * Vintages handed to vintageAdapter. startDataLoad replaces this list when the size differs or
     * a local id has vanished; LabelScanEvent refreshes its rows in place.
     */
    public List<UserVintage> vintages;
    public VintagesBinder vintageAdapter;

    /**
     * Set once in onActivityCreated; the header, binders, bands and modules are appended to its
     * items list in the order they are created.
     */
    public d_2 concatAdapter;

    /**
     * Profile owner. Comparing it with the signed-in id decides own-profile behaviour throughout;
     * without arguments it falls back to the signed-in id.
     */
    public long userId;

    /**
     * When non-null, loadUserInfo looks the user up by this name instead of by userId.
     */
    public String userSeo;

    /**
     * Both values go into the fragment arguments, which Android restores on recreation. Because
     * arguments are always set here, fragments built this way get no options menu (see
     * onCreateView).
     */
    public static ProfileFragment newInstance(long userId, String userSeo) {
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        args.putString(ARG_USER_SEO, userSeo);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean sRefreshPending = false;

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_USER_SEO = "arg_user_seo";

    /**
     * Target of the Picasso load in bindUserProfile when the user has a non-default background.
     */
    public ImageView backgroundImage;

    /**
     * Profile being shown, null until it comes from the database or the API; fetchUserProfile and
     * loadUserInfo replace it with the parsed response.
     */
    public User user;

    /**
     * progressContainer is shown while the first loadUserInfo call is pending and hidden by either
     * callback; noWinesView is the empty state toggled at the end of startDataLoad.
     */
    public View progressContainer;
    public View noWinesView;

    /**
     * Non-null while a startDataLoad task runs, and used as its guard. It is cleared in
     * onPostExecute, and cancelled and cleared in onDestroy.
     */
    public AsyncTask<Void, Void, Integer[]> loadTask;

    /**
     * Last tab passed to onVariantChanged, so the analytics event is logged only when the tab
     * actually changes.
     */
    public Integer selectedTab;

    /**
     * Views from onCreateView exist by now, so the adapter can be attached before any user data
     * arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        concatAdapter = new d_2();

        // The header must exist before updateDownloadState or bindUserProfile run below, since
        // both write to profileAdapter.
        profileAdapter = new ProfileHeaderBinder(concatAdapter, this, this);

        concatAdapter.items.add(profileAdapter);
        recyclerView.setAdapter(concatAdapter);

        // Only the signed-in user's row is read from the database. Another user's profile logs an
        // analytics event, and user stays null so the network path below is taken.
        if (CoreApplication.getCurrentUserId() == userId) {
            user = DatabaseHelper.getUserDao().load(userId);

        } else {
            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.ANOTHER_PROFILE_SCREEN_SHOW, new Serializable[0]);
        }
        // A database hit binds at once. Otherwise the progress view shows, and loadUserInfo(true)
        // binds the full profile from the response or the database fallback.
        if (user == null) {
            progressContainer.setVisibility(View.VISIBLE);
            loadUserInfo(true);
        } else {
            bindUserProfile();
        }

        // A first wine-data download is queued only for the own profile with no owned wines,
        // neither download flag set and no next update time stored for this user. Example: a fresh
        // account with 0 wines and no such preferences starts the job; a later visit sees
        // DOWNLOADING_USER_WINE_DATA_STARTED true and skips it.
        if (CoreApplication.getCurrentUserId() == userId
                && AccountHelper.getOwnedWineCount(CoreApplication.getCurrentUserId()) == 0
                && !MainApplication.getPreferences().getBoolean("DOWNLOADING_USER_WINE_DATA_STARTED", false)
                && !MainApplication.getPreferences().getBoolean("downloading_user_wine_data", false)
                && MainApplication.getPreferences().getLong("next_update_time_" + userId, 0L) == 0L) {

            // The flag is written before the job is queued, so a recreated fragment does not queue
            // it twice and updateDownloadState reports downloading straight away.
            MainApplication.getPreferences().edit().putBoolean("DOWNLOADING_USER_WINE_DATA_STARTED", true).apply();
            DownloadUserWineDataJob job = new DownloadUserWineDataJob();
            MainApplication.jobManager.addJobInBackground(job);
            updateDownloadState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; between the two calls the @Subscribe methods below
        // receive events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_profile, container, false);
        Bundle args = getArguments();
        // A fragment built without arguments shows the signed-in user, and it is also the only
        // case that gets the options menu.
        if (args != null) {
            userId = args.getLong(ARG_USER_ID);
            userSeo = args.getString(ARG_USER_SEO);
        } else {
            userId = CoreApplication.getCurrentUserId();
        }

        progressContainer = view.findViewById(R.id.progressBarContainer);

        noWinesView = view.findViewById(R.id.no_wines);
        TextView nothingToScanTxt = (TextView) noWinesView.findViewById(R.id.nothing_to_scan_txt);
        // The string resource carries HTML markup, so it is parsed before being set.
        nothingToScanTxt.setText(Html.fromHtml(getString(R.string.nothing_to_scan_use_search_instead)));
        ImageView imgLine = (ImageView) noWinesView.findViewById(R.id.img_line_dashed);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_dashed_upwards);
        Bitmap b2 = NetworkUtils.adjustBitmap(bitmap, 0);
        imgLine.setImageBitmap(b2);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        backgroundImage = (ImageView) view.findViewById(R.id.user_background_image);
        // Only the argument-less own profile offers support, sign-out and the debug tweaks.
        setHasOptionsMenu(args == null);
        return view;
    }

    /** The own profile's menu: contact support, sign out, and the flag tweaks in a debug build. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.menu_contact_support, Menu.NONE, R.string.contact_support);
        menu.add(Menu.NONE, R.id.menu_sign_out, Menu.NONE, R.string.sign_out);
        if (MainApplication.debug) {
            menu.add(Menu.NONE, R.id.menu_tweaks, Menu.NONE, R.string.tweaks);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_contact_support) {
            startActivity(new Intent(getActivity(), ParentActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_sign_out) {
            SignInActivity.signOut(getActivity());
            return true;
        } else if (item.getItemId() == R.id.menu_tweaks) {
            startActivity(new Intent(getActivity(), TweaksActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute from running for a destroyed fragment, and clearing the
        // field lets a later startDataLoad build a new task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the own profile refreshes local counts and vintages, the user info
        // without a rebind, a background refresh job, the API profile and the adventure list.
        // Another user's profile is not refreshed here.
        if (CoreApplication.getCurrentUserId() == userId) {
            startDataLoad();
            loadUserInfo(false);
            MainApplication.jobManager.addJobInBackground(new UserRefreshEvent());
            fetchUserProfile();
            loadAdventures();
        }
    }

    /**
     * At most one load runs at a time. While loadTask is set, calls from onResume or events are
     * ignored rather than queued, so a change made during a running load only shows on the next
     * trigger.
     */
    public final void startDataLoad() {
        if (this.loadTask == null) {
            this.loadTask = new AsyncTask<Void, Void, Integer[]>() {

                // Written in doInBackground and read in onPostExecute, which AsyncTask runs after
                // the background work has finished.
                private List<UserVintage> vintagesResult;
                private List<Long> localIds = new ArrayList<>();
                private boolean vintagesChanged = false;

                @Override
                protected Integer[] doInBackground(Void... params) {
                    // 1. Load wine counts.
                    int[] counts = VintageStore.getCounts();
                    // Slots 0 to 3 hold owned wines, reviews, vintages and the list count;
                    // onPostExecute copies them into the fields in that order.
                    Integer[] results = new Integer[5];
                    results[0] = AccountHelper.getOwnedWineCount(CoreApplication.getCurrentUserId());
                    results[1] = VintageStore.getReviewCount();
                    results[2] = VintageStore.getVintageCount();
                    results[3] = counts[1];
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, -1);
                    ProfileFragment.this.vintageCount = VintageStore.getVintageCount();
                    listCount = counts[1];

                    // 2. Load the vintages.
                    vintagesResult = VintageStore.getVintages();
                    if (vintagesResult != null) {
                        for (UserVintage v : vintagesResult) {
                            if (v.getLocal_id() != null) {
                                localIds.add(v.getLocal_id());
                            }
                        }
                    }
                    // 2.a Refresh wines that are already in the adapter from vintages.
                    if (vintages != null) {
                        // Rows already shown are reloaded from the database, along with their
                        // local review. A refresh that throws DaoException is ignored, and that
                        // row keeps its old data.
                        for (UserVintage vintage : vintages) {
                            try {
                                vintage.refresh();
                                if (vintage.getLocal_review() != null) {
                                    vintage.getLocal_review().refresh();
                                }
                            } catch (DaoException ignored) {
                            }
                            // A shown vintage whose local id is absent from the fresh list marks
                            // the list as changed even when the sizes match. Example: shown ids
                            // {1,2,3} and fresh ids {1,2,4} have equal sizes, but 3 is missing, so
                            // the list is replaced.
                            if (vintage.getLocal_id() != null) {
                                if (!localIds.contains(vintage.getLocal_id())) {
                                    vintagesChanged = true;
                                }
                            }
                        }
                    }
                    return results;
                }

                @Override
                protected void onPostExecute(Integer[] results) {
                    loadTask = null;
                    // The fragment may have been detached while the task ran; its views are
                    // touched only while it is added.
                    if (isAdded()) {
                        ownedWineCount = results[0];
                        reviewCount = results[1];
                        vintageCount = results[2];
                        listCount = results[3];
                        updateDownloadState();

                        // The fresh list is adopted when its size differs from the shown one, with
                        // null counted as 0, or when the background step found a removed id.
                        int a = vintagesResult != null ? vintagesResult.size() : 0;
                        int b = vintages != null ? vintages.size() : 0;
                        if (a != b || vintagesChanged) {
                            vintages = vintagesResult;
                            vintagesChanged = true;
                        }

                        //update existing views
                        if (vintageAdapter != null) {
                            // Both branches redraw; only a changed list is handed to the binder
                            // first, so an unchanged list keeps its refreshed row objects.
                            if (vintagesChanged) {
                                vintageAdapter.vintages = vintages;
                                vintageAdapter.notifyDataChanged();
                            } else {
                                vintageAdapter.notifyDataChanged();
                            }
                        }
                        Integer purchaseOrders = null;

                        if (user != null) {
                            purchaseOrders = user.getPurchase_order_count();
                        }
                        // The empty state shows only when the onboarding_profile remote value is
                        // 0, this is the signed-in user, no wines are owned and there are no
                        // purchase orders (null counts as none). Showing it also reports tab 0
                        // through onVariantChanged.
                        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.onboarding_profile) == 0L
                                && MainApplication.isCurrentUser(userId) && ownedWineCount == 0 && (purchaseOrders == null || purchaseOrders == 0)) {
                            noWinesView.setVisibility(View.VISIBLE);
                            onVariantChanged(0);
                        } else {
                            noWinesView.setVisibility(View.GONE);
                        }
                    }
                }
            };
            this.loadTask.execute();
        }
    }

    /**
     * Pushes the current user into the header and redraws it; does nothing before
     * onActivityCreated has created the header.
     */
    public final void updateAdapterUser() {
        if (profileAdapter != null) {
            profileAdapter.user = user;
            profileAdapter.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloading is reported only for the own profile and only while either download flag in
     * preferences is true; the header is then redrawn.
     */
    public final void updateDownloadState() {
        boolean downloading = MainApplication.isCurrentUser(userId)
                && (MainApplication.getPreferences().getBoolean("DOWNLOADING_USER_WINE_DATA_STARTED", false)
                || MainApplication.getPreferences().getBoolean("downloading_user_wine_data", false));
        this.profileAdapter.downloading = downloading;
        updateAdapterUser();
    }

    /**
     * Appends everything after the header, so it must run only once per fragment; a second call
     * would append a second set of binders and modules.
     */
    public final void bindUserProfile() {
        // Without a user or id nothing is added, and only the header remains.
        if (user == null || user.getId() == null) {
            return;
        }

        // The toolbar title is set from the alias only when the host is UserProfileActivity and
        // the alias is non-empty.
        if (getActivity() instanceof UserProfileActivity) {
            if (!TextUtils.isEmpty(user.getAlias())) {
                ((UserProfileActivity) getActivity()).setToolbarTitle(user.getAlias());
            }
        }

        boolean backgrImgExists = false;
        // The background is loaded only when one is set and its location is not the fixed default.
        // In that case the list is pushed down by profile_top_margin so the image shows above it,
        // and the header learns this through hasBackgroundImage.
        if (user.getBackgroundImage() != null
                && !("//images.example/users/backgrounds/default_1.jpg".equals(user.getBackgroundImage().getLocation()))) {
            RequestCreator request = Picasso.get().load(ImageUrls.resolve(user.getBackgroundImage().getLocation()));
            request.fit();
            request.centerCrop();
            request.into(backgroundImage, null);

            recyclerView.setPadding(recyclerView.getPaddingLeft(), (int) getActivity().getResources().getDimension(R.dimen.profile_top_margin), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.invalidate();

            backgrImgExists = true;
        }
        profileAdapter.hasBackgroundImage = backgrImgExists;

        updateAdapterUser();

        // Adventures follow the header for every profile. The own profile's entries come from
        // loadAdventures, another user's from showAdventures.
        adventureAdapter = new AdventuresBinder(concatAdapter, getActivity(), user.getId());
        concatAdapter.items.add(adventureAdapter);

        if (CoreApplication.getCurrentUserId() == user.getId().longValue()) {

            // For the own profile, vintages with no vintage id yet but a label scan with an id
            // have those scans queued in one ScanUploadTask. Example: three vintages, one matched
            // and two with scan ids 7 and 9, queue [7, 9]; an empty list queues nothing.
            vintages = VintageStore.getVintages();
            if (vintages != null) {
                List<Long> ids = new ArrayList<>();
                for (UserVintage v : vintages) {
                    if (v.getVintage_id() == null && v.getLabelScan() != null && v.getLabelScan().getId() != null) {
                        ids.add(v.getLabelScan().getId());
                    }
                }
                if (!ids.isEmpty()) {
                    MainApplication.jobManager.addJobInBackground(new ScanUploadTask(null, ids));
                }
            }

            vintageAdapter = new VintagesBinder(user, concatAdapter, vintages, getActivity());
            concatAdapter.items.add(vintageAdapter);

            // Market bands are added hidden right away, so their place in the list is fixed. Each
            // band loads on its own thread and becomes visible only after a successful load while
            // the activity is alive; errors and IOExceptions leave it hidden.
            if (MainApplication.isMarketEnabled()) {

                WishlistSection wishlistSection = new WishlistSection(concatAdapter, getActivity(), getActivity().getSupportFragmentManager());
                wishlistSection.titleRes = R.string.your_wishlisted_wines_ready_to_buy;
                wishlistSection.impressionAction = MarketEvent.AnalyticsEvent.PROFILE_BAND_SHOW;
                wishlistSection.actionEvent = MarketEvent.AnalyticsEvent.PROFILE_BAND_ACTION;
                wishlistSection.analyticsSource = FeedSource.PROFILE;

                wishlistSection.visible = false;
                concatAdapter.items.add(wishlistSection);

                new Thread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        try {
                            wishlistSection.load2(new BandCallback() {
                                @Override
                                public void onSuccess() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        Activity activity = getActivity();
                                        // Visibility and the item notification are changed on the
                                        // UI thread, where RecyclerView updates must happen.
                                        activity.runOnUiThread(() -> {
                                            wishlistSection.visible = true;
                                            wishlistSection.notifyItemChanged(0);
                                        });
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        } catch (IOException ex) {

                        }
                    }
                }).start();

                // Same hidden-then-load pattern as the wishlist band above, for the restock band.
                WorthTastingAgainSection worthTastingAgainSection = new WorthTastingAgainSection(concatAdapter, getActivity(), getActivity().getSupportFragmentManager());
                worthTastingAgainSection.titleRes = R.string.restock_your_favorites;
                worthTastingAgainSection.impressionAction = MarketEvent.AnalyticsEvent.PROFILE_BAND_SHOW;
                worthTastingAgainSection.actionEvent = MarketEvent.AnalyticsEvent.PROFILE_BAND_ACTION;
                worthTastingAgainSection.analyticsSource = FeedSource.PROFILE;

                worthTastingAgainSection.visible = false;
                concatAdapter.items.add(worthTastingAgainSection);

                new Thread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        try {
                            worthTastingAgainSection.load2(new BandCallback() {
                                @Override
                                public void onSuccess() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        Activity activity = getActivity();
                                        activity.runOnUiThread(() -> {
                                            worthTastingAgainSection.visible = true;
                                            worthTastingAgainSection.notifyItemChanged(0);
                                        });
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        } catch (IOException ex) {

                        }
                    }
                }).start();

            }
        } else {
            // Another user's adventures are fetched only when the adventure feature is on. The
            // result arrives in showAdventures.
            if (AdventureManager.isWineAdventureEnabled()) {
                AdventureManager.getInstance().fetchUserAdventures(user.getId().longValue(), this::showAdventures);
            }
        }

        // These four modules are added for every bound profile, and only an AdventureEvent for
        // this user supplies their styles.
        wishlistModule = new WishlistModule(concatAdapter, user.getId());
        concatAdapter.items.add(wishlistModule);

        styleModule = new StyleModule(concatAdapter, user.getId());
        concatAdapter.items.add(styleModule);

        styleListModule = new StyleListModule(concatAdapter, this, user.getId());
        concatAdapter.items.add(styleListModule);

        adventureModule = new AdventureModule(concatAdapter, this, user.getId());
        concatAdapter.items.add(adventureModule);

        // Queued last, after every module exists, keyed by the bound user's id.
        MainApplication.jobManager.addJobInBackground(new UserLoadedEvent(user.getId().longValue()));
    }

    /**
     * Splits the adventures held by the AdventureManager singleton into in-progress and sorted
     * completed lists, and binds them.
     */
    public final void loadAdventures() {
        AdventureManager manager = AdventureManager.getInstance();
        List<UserAdventure> inProgress = manager.filterInProgress(manager.adventures);
        AdventureManager completedManager = AdventureManager.getInstance();
        bindAdventures(inProgress, completedManager.getCompletedSorted(completedManager.adventures));
        // The adventures to start are counted again (the module reads them from the manager).
        if (adventureModule != null) adventureModule.setStyles(null);
    }

    /**
     * Refreshes an already loaded user from the API and does nothing while user is null. A success
     * replaces user and redraws the header only; failures and unsuccessful responses are ignored.
     */
    public final void fetchUserProfile() {
        if (user != null) {
            // Load the user's info.
            ApiProvider.getInstance().getService().getUser(String.valueOf(user.getId()))
                    .enqueue(new Callback<UserBackend>() {
                        @Override
                        public void onFailure(Call<UserBackend> loadUserCall, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<UserBackend> loadUserCall, Response<UserBackend> restResponse) {
                            if (restResponse.isSuccessful()) {
                                UserBackend response = restResponse.body();
                                user = ErrorParser.parseUser(response);
                                updateAdapterUser();
                            }
                        }
                    });
        }
    }

    /**
     * bindProfile chooses between a full bind on first load and a header redraw on later
     * refreshes. A network failure and an unsuccessful status both fall back to the database row;
     * if that is null, bindUserProfile adds nothing.
     */
    public final void loadUserInfo(final boolean bindProfile) {
        Call<UserBackend> bUser = (userSeo == null) ? ApiProvider.getInstance().getService()
                .getUserInfo(userId, true, true) : ApiProvider.getInstance()
                .getService().getUserInfo(userSeo, true, true);
        bUser.enqueue(new Callback<UserBackend>() {

            @Override
            public void onFailure(Call<UserBackend> loadUserCall, Throwable t) {
                // The callback may land after the fragment is detached; returning early keeps it
                // off views that no longer belong to an added fragment.
                if (!isAdded()) {
                    return;
                }
                // Stop the progress view.
                progressContainer.setVisibility(View.GONE);
                user = DatabaseHelper.getUserDao().load(userId);
                if (bindProfile) {
                    bindUserProfile();
                } else {
                    updateAdapterUser();
                }
            }

            @Override
            public void onResponse(Call<UserBackend> loadUserCall, Response<UserBackend> restResponse) {
                if (!isAdded()) {
                    return;
                }
                // Stop the progress view.
                progressContainer.setVisibility(View.GONE);
                if (restResponse.isSuccessful()) {
                    UserBackend response = restResponse.body();
                    user = ErrorParser.parseUser(response);

                    if (bindProfile) {
                        bindUserProfile();
                    } else {
                        updateAdapterUser();
                    }
                } else {
                    user = DatabaseHelper.getUserDao().load(userId);
                    if (bindProfile) {
                        bindUserProfile();
                    } else {
                        updateAdapterUser();
                    }

                    // A 403 also shows a snackbar, on top of the database fallback above.
                    if (restResponse.raw().code() == 403) {
                        // Access to the user's info is forbidden.
                        Snackbar.make(recyclerView, R.string.access_to_user_profile_is_limited, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public Integer getOwnedWineCount() {
        return this.ownedWineCount;
    }

    /**
     * For the signed-in user the image comes from the pref_key_logo preference; for others from
     * the user's large image variation. It is null with no user or no image.
     */
    @Override
    public String getUserImage() {
        String location = null;
        if (user != null) {
            if (MainApplication.isCurrentUser(user)) {
                location = MainApplication.getPreferences().getString("pref_key_logo", null);
            } else {
                WineImage wineImg = user.getWineImage();
                if (wineImg != null && wineImg.getVariation_large() != null) {
                    location = wineImg.getVariation_large().toString();
                }
            }
        }
        return location;
    }

    @Override
    public String getDisplayName() {
        // For the signed-in user the first name stored in preferences; for others the alias.
        String firstName = null;
        if (user != null) {
            if (MainApplication.isCurrentUser(user)) {
                firstName = MainApplication.getPreferences().getString("pref_key_first_name", null);
            } else {
                firstName = user.getAlias();
            }
        }
        return firstName;
    }

    @Override
    public String getCountry() {
        // For the signed-in user the country from preferences, for others the address country. It
        // is null with no user or no address.
        if (user != null) {
            if (MainApplication.isCurrentUser(user)) {
                return MainApplication.getPreferences().getString("pref_key_country", null);
            } else if (user.getAddress() != null) {
                return user.getAddress().country;
            }
        }
        return null;
    }

    @Override
    public String getAlias() {
        // For the signed-in user the header values come from the preferences written for the
        // account, not from the user object; for others from the user object.
        if (user != null) {
            if (MainApplication.isCurrentUser(user)) {
                return MainApplication.getPreferences().getString("pref_key_alias", null);
            } else {
                return user.getAlias();

            }
        }
        return null;
    }

    @Override
    public String getBio() {
        if (user != null) {
            if (MainApplication.isCurrentUser(user)) {
                return MainApplication.getPreferences().getString("pref_key_bio", null);
            } else {
                return user.getBio();
            }
        }
        return null;
    }

    @Override
    public Integer getListCount() {
        return listCount;
    }

    @Override
    public Integer getReviewCount() {
        return reviewCount;
    }

    @Override
    public Integer getVintageCount() {
        return vintageCount;
    }

    @Override
    public String getWebsite() {
        if (user != null) {
            if (MainApplication.isCurrentUser(user)) {
                return MainApplication.getPreferences().getString("pref_key_website", null);
            } else {
                return user.getWebsite();
            }
        }
        return null;
    }

    @Override
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Own profile only: rebinds adventures from the manager after a sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SyncCompletedEvent event) {
        if (CoreApplication.getCurrentUserId() == userId) {
            loadAdventures();
        }
    }

    /**
     * Wine data, scan and vintage events all go through startDataLoad, so they are dropped while a
     * load is already running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final WineDataEvent event) {
        if (CoreApplication.getCurrentUserId() == userId) {
            startDataLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ProfileRefreshEvent event) {
        // Reloads the user without a rebind, so the header redraws but no modules are added again.
        if (CoreApplication.getCurrentUserId() == userId) {
            loadUserInfo(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ScanEvent event) {
        if (CoreApplication.getCurrentUserId() == userId) {
            startDataLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final VintageChangedEvent event) {
        if (CoreApplication.getCurrentUserId() == userId) {
            startDataLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LabelScanEvent event) {

        // Applies to any profile with shown vintages. Each vintage whose local label id matches a
        // scan's local id is reloaded along with its label scan, then the binder redraws once.
        // Example: scans with local ids 5 and 8 refresh the vintages pointing at labels 5 and 8;
        // refresh failures are ignored.
        if (vintages != null && !vintages.isEmpty() && event.labelScans != null && !event.labelScans.isEmpty()) {
            for (UserVintage v : vintages) {
                for (LabelScan labelScan : event.labelScans) {
                    if (labelScan.getLocal_id().equals(v.getLocal_label_id())) {
                        try {
                            v.refresh();
                        } catch (DaoException ex) {
                        }
                        if (v.getLabelScan() != null) {
                            try {
                                v.getLabelScan().refresh();
                            } catch (DaoException ex) {
                            }
                        }
                    }
                }
            }
            if (vintageAdapter != null) {
                vintageAdapter.adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AdventureEvent event) {
        // Ignored until the list has an adapter and a user, and when the styles belong to another
        // user id.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (user != null && user.getId() != null && event.styles != null && event.userId == user.getId().longValue()) {

                if (wishlistModule != null) {
                    // Wishlist styles are set on a worker thread, and the refresh is posted back
                    // to the RecyclerView's thread.
                    new Thread(() -> {
                        wishlistModule.setStyles(event.styles);
                        recyclerView.post(() -> wishlistModule.refreshData());
                    }).start();
                }
                // collapsed becomes false only when more than three styles arrive and the list has
                // not been expanded. Example: 5 styles with expandedStyles false give false; 2
                // styles, or 5 after expanding, give true.
                collapsed = event.styles.size() > 3 && !this.expandedStyles ? false : true;

                if (styleModule != null) {
                    styleModule.styles = event.styles;
                    // Styles are stored regardless; a module is refreshed only when it is not
                    // hidden and the list is non-empty.
                    if (!styleModule.hidden && event.styles != null && !event.styles.isEmpty()) {
                        styleModule.refreshData();
                    }
                }

                if (styleListModule != null) {
                    styleListModule.styles = event.styles;
                    if (!styleListModule.hidden && event.styles != null && !event.styles.isEmpty()) {
                        styleListModule.refreshData();
                    }
                }

                if (adventureModule != null) {
                    adventureModule.setStyles(event.styles);
                }
            }
        }
    }

    /**
     * Callback for another user's fetched adventures; it splits them the same way loadAdventures
     * does.
     */
    public final void showAdventures(List<UserAdventure> profileAdventures) {

        bindAdventures(AdventureManager.getInstance().filterInProgress(profileAdventures),
                AdventureManager.getInstance().getCompletedSorted(profileAdventures));
    }

    public final void bindAdventures(List<UserAdventure> inProgressAdventures, List<UserAdventure> profileAdventures) {
        // Nothing changes when the feature is off or both lists are empty, so the binder keeps its
        // previous items.
        if (adventureAdapter == null) {
            return;
        }
        if (AdventureManager.isWineAdventureEnabled() && (!inProgressAdventures.isEmpty() || !profileAdventures.isEmpty())) {
            boolean viewingOtherUser = CoreApplication.getCurrentUserId() != userId;

            // Own profile: in-progress first, then at most four completed. Another user: all
            // completed first, then in-progress, with no cap. Example: 2 in progress and 6
            // completed give 6 entries on the own profile and 8 for another user.
            List<UserAdventure> userStats = new ArrayList<>(inProgressAdventures.size() + (profileAdventures.size() > 4 && !viewingOtherUser ? 4 : profileAdventures.size()));
            if (viewingOtherUser) {
                userStats.addAll(profileAdventures);
                userStats.addAll(inProgressAdventures);
            } else {
                userStats.addAll(inProgressAdventures);
                userStats.addAll(profileAdventures.size() > 4 ? profileAdventures.subList(0, 4) : profileAdventures);
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Another user's list with more than four entries is expanded before the items are
                // set.
                if (userStats.size() > 4 && viewingOtherUser) {
                    adventureAdapter.expanded = true;
                    if (adventureAdapter.cardsAdapter != null) {
                        adventureAdapter.cardsAdapter.setExpanded(true);
                    }
                    adventureAdapter.adapter.notifyDataSetChanged();
                }
                adventureAdapter.adventures = userStats;
                if (adventureAdapter.cardsAdapter != null) {
                    adventureAdapter.cardsAdapter.setItems(userStats);
                    adventureAdapter.notifyDataChanged();
                }
                adventureAdapter.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes the user from the API; before a user is loaded this does
        // nothing.
        if (isVisibleToUser) {
            fetchUserProfile();
        }
    }

    @Override
    public void onVariantChanged(int currentTab) {

        // Logs only on a change. The first call with tab 0 logs, a repeated 0 does not, and a
        // switch to 1 logs again.
        if (selectedTab == null || selectedTab != currentTab) {
            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.TAB_BAR_BUTTON_MY_WINES,
                    new Serializable[]{"Onboarding", true, "Variant", currentTab});
        }
        this.selectedTab = currentTab;
    }

    /**
     * Stores the flag in both expandedStyles and collapsed, moves the style list to state 2, and
     * notifies the items from position 3 onward. Example: 7 styles notify 4 items starting at
     * index 3.
     */
    @Override
    public void setExpanded(boolean expanded) {
        this.expandedStyles = expanded;
        this.collapsed = expanded;
        styleListModule.setState(2);
        int count = styleListModule.styles.size() - 3;
        styleListModule.adapter.notifyBinderItemRangeChanged(styleListModule, 3, count);
    }
}
