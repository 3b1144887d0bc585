/*
 * Tests the engagement cards: how the launcher opens one, and what the rating and offer cards show
 * and open. A backend server is started once for the class. After each test, close destroys the
 * activity and stops the shared job manager. Cards are chosen by the int extra
 * engagementIdExtraKey: 10 is the rating card and 19 the offer card. The offer card takes a list
 * of prices or a single price, together with the merchant name and vintage ids. The tests check
 * the intents that are started, the shown texts and the arguments of the QuantityPickerDialog that
 * opens.
 */
package com.android.vivino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;

import app.config.RemoteConfigManager;
import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.location.VintageComparisonActivity;
import backend.BackendServer;

/** Engagement cards, shown by the launcher behind the flag engagement_cards. */
@RunWith(RobolectricTestRunner.class)
public class EngagementActivityTest {

    /**
     * Holds either a MainActivity or an EngagementActivity controller; close dereferences it, so
     * every test must set it.
     */
    private ActivityController<?> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before the first test of the class and left running for all of them.
        BackendServer.start();
    }

    @After
    public void close() throws InterruptedException {
        controller.pause().stop().destroy();
        // Stopping the job manager blocks until its consumers finish, so it runs on its own
        // thread. The 15000 ms join bounds the wait, and teardown goes on after that even if the
        // thread is still running.
        Thread t = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        t.start();
        t.join(15000);
    }

    private static void signIn() {
        // commit writes synchronously, so the user id is stored before any activity reads it.
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
    }

    @Test
    public void launcherShowsTheFirstCardNotSeenWhenTheFlagIsOn() {
        signIn();
        // The rating card with id 10 writes the key EngagementCard-101. By that pattern, this key
        // belongs to id 0, so id 1 is the first card not seen.
        CoreApplication.getPreferences().edit().putBoolean("EngagementCard-01", true).commit();
        // Overrides the remote flag with "1" to turn the cards on before the launcher reads it.
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("engagement_cards", "1"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent card = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EngagementActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra(EngagementActivity.engagementIdExtraKey, -1));
    }

    @Test
    public void ratingCardCountsRatedWinesIsMarkedSeenAndItsButtonOpensTheMarket() {
        signIn();
        Review rated = new Review();
        rated.setUser_vintage_id(7L);
        rated.setRating(4f);
        // One stored review with a rating, so the title is expected to be formatted with a count
        // of 1.
        DatabaseHelper.getReviewDao().insert(rated);
        controller = Robolectric.buildActivity(EngagementActivity.class,
                new Intent().putExtra(EngagementActivity.engagementIdExtraKey, 10)).setup();
        EngagementActivity activity = (EngagementActivity) controller.get();
        assertEquals(activity.getString(R.string.engagement_title_ratings, 1), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The card is marked seen by creating the activity, before any click.
        assertTrue(CoreApplication.getPreferences().getBoolean("EngagementCard-101", false));

        activity.findViewById(R.id.button).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), market.getComponent().getClassName());
        assertEquals(MainActivity.TAB_MARKET, market.getIntExtra(MainActivity.EXTRA_TAB, -1));
        // To the running launcher (onNewIntent), not a new one that would show the next card.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, market.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offerCardShowsTheLowestPriceAndItsBuyButtonOpensTheQuantityPicker() {
        signIn();
        // The prices are given out of order, 12.5 before 9, so the card must pick the lowest and
        // not the first.
        ArrayList<CheckoutPrice> prices = new ArrayList<>(Arrays.asList(price(12.5f), price(9f)));
        controller = Robolectric.buildActivity(EngagementActivity.class, new Intent()
                .putExtra(EngagementActivity.engagementIdExtraKey, 19)
                .putExtra("arg_checkout_prices", prices)
                .putExtra("arg_merchant_name", "Vinoteca")
                .putExtra("VINTAGE_ID", 1000L)).setup();
        EngagementActivity activity = (EngagementActivity) controller.get();
        // The offer card hides the generic button and uses its own buy container instead.
        assertEquals(View.GONE, activity.findViewById(R.id.button).getVisibility());
        // trim drops surrounding whitespace, so only the amount is compared; 9f is expected to be
        // shown as "9".
        assertEquals("9", ((TextView) activity.findViewById(R.id.vc_price)).getText().toString().trim());
        assertEquals(activity.getString(R.string.buy_today_from_x, "Vinoteca"), ((TextView) activity.findViewById(R.id.text)).getText().toString());

        activity.findViewById(R.id.vc_buy_button_container).performClick();
        // Drains the looper so the fragment transaction that adds the picker has run.
        ShadowLooper.idleMainLooper();
        // get(0) assumes the picker is the only fragment of the activity.
        QuantityPickerDialog picker = (QuantityPickerDialog) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1000L, picker.getArguments().getLong("vintage_id"));
        assertEquals(9f, ((CheckoutPrice) picker.getArguments().getSerializable("price")).amount, 0f);
    }

    @Test
    public void offerCardWithoutAPriceOffersNothingToBuy() {
        signIn();
        controller = Robolectric.buildActivity(EngagementActivity.class, new Intent()
                .putExtra(EngagementActivity.engagementIdExtraKey, 19)
                .putExtra("VINTAGE_ID", 1000L)).setup();
        // Without any price extra, the buy container is expected to be hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.vc_buy_button_container).getVisibility());
    }

    @Test
    public void offerCardOfAnotherVintageComparesTheWinesVintagesAndBuysTheOneTapped() throws InterruptedException {
        signIn();
        controller = Robolectric.buildActivity(EngagementActivity.class, new Intent()
                .putExtra(EngagementActivity.engagementIdExtraKey, 19)
                .putExtra("arg_checkout_price", price(24.5f))
                .putExtra("VINTAGE_ID", 1000L)
                .putExtra("arg_requested_vintage_id", 1001L)).setup();
        EngagementActivity activity = (EngagementActivity) controller.get();
        activity.findViewById(R.id.vc_buy_button_container).performClick();
        ShadowLooper.idleMainLooper();
        QuantityPickerDialog picker = (QuantityPickerDialog) activity.getSupportFragmentManager().getFragments().get(0);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(VintageComparisonActivity.class.getName(), compare.getComponent().getClassName());

        // Robolectric only records started intents, so the comparison is built and started from
        // the recorded intent.
        ActivityController<VintageComparisonActivity> comparison = Robolectric.buildActivity(VintageComparisonActivity.class, compare).setup();
        try {
            RecyclerView list = comparison.get().list;
            // Polls up to 250 times at 20 ms each, about 5 seconds, draining the looper each time
            // until the adapter holds both vintages; if that never happens, the assertions below
            // fail.
            for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // EXACTLY specs give the list a real size, so its first two children are created and
            // laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            // Child 0 is the requested vintage, shown with an availability label; child 1 is the
            // offered vintage, shown with its price and no label.
            View requested = list.getChildAt(0);
            View offered = list.getChildAt(1);
            assertEquals("Reserva Tinto 2016", ((TextView) requested.findViewById(R.id.wine_name)).getText().toString());
            assertEquals(View.VISIBLE, requested.findViewById(R.id.availability_label).getVisibility());
            assertEquals("Reserva Tinto 2015", ((TextView) offered.findViewById(R.id.wine_name)).getText().toString());
            // contains allows for a currency symbol around the amount, while 24.5 must still be
            // shown with two decimals.
            assertTrue(((TextView) offered.findViewById(R.id.price)).getText().toString().contains("24.50"));
            assertEquals(View.GONE, offered.findViewById(R.id.availability_label).getVisibility());

            // Tapping the offered row opens a picker that carries both the offered and the
            // requested vintage ids, and the price.
            offered.performClick();
            ShadowLooper.idleMainLooper();
            QuantityPickerDialog buy = (QuantityPickerDialog) comparison.get().getSupportFragmentManager().getFragments().get(0);
            assertEquals(1000L, buy.getArguments().getLong("vintage_id"));
            assertEquals(1001L, buy.getArguments().getLong("requested_vintage_id"));
            assertEquals(24.5f, ((CheckoutPrice) buy.getArguments().getSerializable("price")).amount, 0f);
        } finally {
            // Destroyed in finally so a failed assertion still tears down this second activity;
            // close only handles the field's controller.
            comparison.pause().stop().destroy();
        }
    }

    /**
     * Fixes the currency to USD so every price carries a known currency.
     */
    private static CheckoutPrice price(float amount) {
        CheckoutPrice price = new CheckoutPrice();
        price.amount = amount;
        price.currency = Currency.getInstance("USD");
        return price;
    }
}
