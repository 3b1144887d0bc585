package com.android.vivino;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.birbit.android.jobqueue.DefaultQueueFactory;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobQueue;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.inMemoryQueue.SimpleInMemoryPriorityQueue;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.soltator.android.CoreApplication;
import com.squareup.picasso.PicassoProvider;

import app.Analytics;
import app.api.ApiProvider;
import app.location.GoogleSignInHelper;
import app.common.ErrorParser;
import app.analytics.MarketEvent;
import app.config.RemoteConfigManager;
import app.db.DatabaseHelper;
import app.support.AndroidSupportCore;
import app.support.runtime.SupportHolder;
import app.core.base.analytics.EventAttribute;
import app.core.base.analytics.EventCategory;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.Locale;

/**
 * The application: sets up, in onCreate, the shared state that the screens and jobs read.
 */
public class MainApplication extends CoreApplication {
    /** The app's locale and the locales that texts and prices are formatted in. */
    public static Locale locale;
    public static Locale formatLocale;
    public static Locale priceFormatLocale;
    public static Locale defaultLocale;
    public static Locale appLocale;
    /** The locales of a buy button's price and of the price a wine was discounted from. */
    public static Locale buyButtonPriceFormat;
    public static Locale discountPriceFormat;
    public static Context appContext;
    /** The crash reporter's keys and non-fatal exceptions (a stand-in that logs). */
    public static CrashlyticsCore logger;

    /** The background job queue; jobs are added with addJobInBackground (addJob off the main thread). */
    public static JobManager jobManager;
    /** The same queue as jobManager, under the name the adventure code uses. */
    public static JobManager taskQueue;
    public static EventBus eventBus;
    /** True in a debuggable build: the profile's menu then offers the flag tweaks. */
    public static boolean debug;

    @Override
    public void onCreate() {
        super.onCreate();
        defaultLocale = Locale.getDefault();
        locale = getResources().getConfiguration().getLocales().get(0);
        appLocale = locale;
        formatLocale = locale;
        priceFormatLocale = locale;
        buyButtonPriceFormat = locale;
        discountPriceFormat = locale;
        appContext = getApplicationContext();
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        analytics = new Analytics();
        logger = Crashlytics.getInstance().core;
        // No job is persisted, so the queue for persistent jobs is kept in memory too (the
        // library's SQLite queue needs an unserved support-library class).
        Configuration.Builder jobConfiguration = new Configuration.Builder(this)
                .minConsumerCount(1).maxConsumerCount(3).loadFactor(3).consumerKeepAlive(120)
                .queueFactory(new DefaultQueueFactory() {
                    @Override
                    public JobQueue createPersistentQueue(Configuration configuration, long sessionId) {
                        return new SimpleInMemoryPriorityQueue(configuration, sessionId);
                    }
                });
        if (GoogleSignInHelper.isPlayServicesAvailable(this)) {
            GoogleSignInHelper.setupJobScheduler(this, jobConfiguration);
        }
        jobManager = new JobManager(jobConfiguration.build());
        taskQueue = jobManager;
        eventBus = EventBus.getDefault();
        DatabaseHelper.init((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, this);
        RemoteConfigManager.getInstance().initialize(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        ApiProvider.setup((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Picasso's provider, which hands Picasso the app's context, is not started under Robolectric.
        new PicassoProvider().attachInfo(this, null);
        // The support chat core the support screens (ParentActivity) work with.
        AndroidSupportCore support = new AndroidSupportCore(this);
        // Conversations start as pre-issues, greeted by the support team.
        support.config.valueStore.values.put("conversationalIssueFiling", true);
        support.config.valueStore.values.put("conversationGreetingMessage", getString(com.soltator.android.R.string.support_greeting));
        SupportHolder.instance = support;
    }

    /** The signed-in user as stored locally, null when none is stored. */
    public static User getCurrentUser() {
        return DatabaseHelper.getUserDao().load(getCurrentUserId());
    }

    public static boolean isCurrentUser(User user) {
        return user != null && user.getId() != null && user.getId() == getCurrentUserId();
    }

    public static boolean isCurrentUser(long userId) {
        return userId == getCurrentUserId();
    }

    /** True when the user's country is one of the shop markets. */
    public static boolean isMarketEnabled() {
        return ErrorParser.isEnabled();
    }

    /**
     * Whether premium is offered, as the stored setting "premium_enabled" says; off when it was
     * never stored.
     */
    public static boolean isPremiumEnabled() {
        return getPreferences().getBoolean("premium_enabled", false);
    }

    /** Logs the event; no analytics service is attached. */
    @Override
    public void trackEvent(String category, String label) {
        analytics.track(category, label);
    }

    @Override
    public void onTaskEvent(MarketEvent.AnalyticsEvent category, Serializable... value) {
        analytics.onTaskEvent(category, value);
    }

    @Override
    public void onAnalyticsEvent(MarketEvent.AnalyticsEvent category, Object... properties) {
        analytics.onAnalyticsEvent(category, properties);
    }

    @Override
    public void onAnalyticsEvent(EventCategory category, EventAttribute... attributes) {
        analytics.trackEvent(category, attributes);
    }

    @Override
    public void onError(Throwable error) {
        logger.logException(error);
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void onPairLogged(String event, String value) {
        logger.setString(event, value);
    }
    /** The signed-in user's membership as last stored from the backend; null when not premium. */
    public static com.android.vivino.jsonModels.Membership getMembership() {
        return app.user.UserState.isPremium() ? com.android.vivino.jsonModels.Membership.PREMIUM : null;
    }
}
