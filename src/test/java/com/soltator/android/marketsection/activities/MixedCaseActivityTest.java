/*
 * Runs the mixed-case screen under Robolectric against a local backend that is started once for
 * the class. Each test but one builds MixedCaseActivity from an intent carrying the first case the
 * backend returns. The tests check the pager pages, the price, the shipping views, and that the
 * checkout or Google Pay button starts CheckPrefilDataActivity with a cart id. The local cart
 * cache is cleared before each test. The static ViewHelper ready flag is reset after each test,
 * and any controller a test built is wound down.
 */
package com.soltator.android.marketsection.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.jsonModels.MixedCase;
import com.android.vivino.restmanager.jsonModels.MixedContent;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.R;
import com.soltator.checkout.CheckPrefilDataActivity;
import com.soltator.checkout.OrderPriceFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.api.ApiProvider;
import app.location.CartManager;
import app.payment.ViewHelper;
import backend.BackendServer;

/** The mixed-case screen as a market band opens it: a page per bottle, the case total, and buying the case. */
@RunWith(RobolectricTestRunner.class)
public class MixedCaseActivityTest {
    /**
     * Set by open() or by the no-case test, so tearDown only winds it down when a test built one.
     */
    ActivityController<MixedCaseActivity> controller;
    MixedCaseActivity activity;
    MixedCase mixedCase;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test; the synchronous API calls in setUp and in the tests depend on
        // this server.
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Registers Picasso's content provider so that image loading on the pager pages finds its
        // context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Empties the local cart cache so a cart cached by an earlier test is not the one checkout
        // finds and replaces.
        CartManager.carts.clear();
        // Fetched synchronously; the later assertions expect this first case to give three pages,
        // a shown price of 181 and free shipping.
        mixedCase = ApiProvider.getInstance().getApi().getUserMixedCases(7, null, null, null).execute().body().cases.get(0);
    }

    @After
    public void tearDown() {
        // The flag is static; clearing it keeps the Google Pay button hidden in the next test
        // unless that test sets it.
        ViewHelper.setReady(false);
        // setup() left the activity resumed, so it is paused, stopped and destroyed in lifecycle
        // order.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * setup() runs create, start and resume, so the views asserted on are already bound when this
     * returns.
     */
    void open() {
        controller = Robolectric.buildActivity(MixedCaseActivity.class, new Intent()
                .putExtra("mixed_case", mixedCase).putExtra("mixed_case_source", "test")).setup();
        activity = controller.get();
    }

    /**
     * Checkout is asynchronous. The loop polls up to 250 times at 20 ms, about 5 s, and idles the
     * main looper each pass so that posted callbacks run. It stops at the first started activity,
     * and that activity must be CheckPrefilDataActivity.
     */
    Intent waitForCheckout() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(CheckPrefilDataActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void showsAPagePerBottleTheCaseTotalAndFreeShipping() {
        open();
        // One pager page per bottle entry of the case.
        assertEquals(3, activity.parallaxViewPager.getAdapter().getCount());
        assertEquals("$", activity.symbolLeft.getText().toString());
        // The currency symbol sits in its own view, so the price text holds only the number.
        assertEquals("181", activity.priceText.getText().toString());
        assertEquals(View.VISIBLE, activity.freeShipping.getVisibility());
        assertEquals(View.GONE, activity.shippingInfo.getVisibility());

        // Reads the adapter's fragment list directly; page 0 must show the winery and wine of the
        // case's first content.
        Fragment page = ((MixedCaseActivity.MixedCasePagerAdapter) activity.parallaxViewPager.getAdapter()).fragments.get(0);
        MixedContent first = mixedCase.contents.get(0);
        assertEquals(first.item.vintage.wine.winery.getName(), ((TextView) page.getView().findViewById(R.id.winery_name)).getText().toString());
        assertEquals(first.item.vintage.getName(), ((TextView) page.getView().findViewById(R.id.wine_name)).getText().toString());
    }

    @Test
    public void openedWithoutACaseShowsNoneAndCheckoutDoesNothing() {
        // This intent has no "mixed_case" extra, so the activity has no case to show.
        controller = Robolectric.buildActivity(MixedCaseActivity.class, new Intent().putExtra("mixed_case_source", "test")).setup();
        activity = controller.get();
        activity.checkoutButton.performClick();
        // Checked once, right after the click, with no polling.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkoutReplacesTheMerchantsCartWithTheCaseAndOpensCheckout() throws Exception {
        // Creates a cart through the API and caches it, so the activity finds an existing cart
        // before it opens.
        CartBackend old = ApiProvider.getApi().addItemToCart(new PostCartBody(9000, null, 1000, 5), "us", null, "test").execute().body();
        CartManager.updateLocal(old);
        open();
        // ViewHelper is not set ready here, so the Google Pay button stays gone.
        assertEquals(View.GONE, activity.googlePayButton.getVisibility());

        activity.checkoutButton.performClick();
        Intent checkout = waitForCheckout();
        // Defaults to 0 when the extra is missing.
        long cartId = checkout.getLongExtra("ARG_SHOPPING_CART_ID", 0);
        // Card checkout carries no payment-method extra; the Google Pay test expects one.
        assertFalse(checkout.hasExtra("ARG_PAYMENT_METHOD"));
        // The cart that existed before checkout answers 404, so it was removed rather than reused.
        assertEquals(404, ApiProvider.getApi().getCart(old.id).execute().code());
        CartBackend cart = ApiProvider.getApi().getCart(cartId).execute().body();
        // The new cart holds three items, each with a bottle count of 2.
        assertEquals(3, cart.items.size());
        for (CartItemBackend item : cart.items) assertEquals(2, item.bottle_count);
    }

    @Test
    public void googlePayShowsOnlyWhenReadyAndGoesToCheckoutAsGooglePay() throws Exception {
        // Set before open() so the activity reads the ready flag while it is created.
        ViewHelper.setReady(true);
        open();
        assertEquals(View.VISIBLE, activity.googlePayButton.getVisibility());

        activity.googlePayButton.performClick();
        Intent checkout = waitForCheckout();
        assertEquals(OrderPriceFragment.PaymentMethod.GOOGLE_PAY, checkout.getSerializableExtra("ARG_PAYMENT_METHOD"));
        // A positive id shows a cart was created; 0 would mean the extra was missing.
        assertTrue(checkout.getLongExtra("ARG_SHOPPING_CART_ID", 0) > 0);
    }
}
