/*
 * Runs checkout end to end under Robolectric against a local backend. Each test gets a fresh user
 * id and one cart, which is created through the API and cached in CartManager. Tests open each
 * checkout screen with an intent carrying the cart id, a PurchaseOrderBody and a payment method,
 * press its buttons, and poll the main looper for the next started activity. Static switches on
 * the fake Stripe, ViewHelper, GooglePay, CardIOActivity, remote config and CheckPurchaseOrderJob
 * steer each outcome, and they are reset after each test together with every activity opened
 * through open(). checkoutToPlaceOrder chains review, shipping and billing for the mixed-case and
 * PayPal tests.
 */
package com.soltator.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.jsonModels.MixedCase;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.google.android.material.textfield.TextInputLayout;
import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.activities.MixedCaseActivity;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;
import com.squareup.picasso.PicassoProvider;
import com.stripe.android.Stripe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.soltator.android.marketsection.activities.OrderHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiProvider;
import app.config.RemoteConfigManager;
import app.jobs.CheckPurchaseOrderJob;
import app.jobs.events.PurchaseOrderStatus;
import app.location.CartManager;
import app.shoppingcart.OrderListFragment;
import app.market.checkout.form.AddressForm;
import app.payment.GooglePay;
import app.payment.ViewHelper;
import app.shoppingcart.ShoppingCartFragment;
import backend.BackendServer;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** Checkout from the cart's Checkout button through review, shipping, billing and place order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowTest {

    /**
     * Every controller built by open(); stop() destroys them. A controller built directly must be
     * added here or destroyed by its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The cart made in oneCart for this test's user.
     */
    private CartBackend cart;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void oneCart() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A user of its own: the backend keeps one open cart per user and merchant.
        CoreApplication.getPreferences().edit().putLong("userId", 70_000L + System.nanoTime() % 1_000_000L).apply();
        // Clears carts cached by earlier tests so only this test's cart is known locally.
        CartManager.carts.clear();
        // Created synchronously with the arguments "us" and "ca"; one test later blanks the state
        // of this cart to take a different route.
        cart = ApiProvider.getApi().addItemToCart(new PostCartBody(9000, null, 1000, 2), "us", "ca", "test").execute().body();
        CartManager.updateLocal(cart);
        // The fake Stripe refuses cards unless a test turns acceptance on.
        Stripe.acceptCards(false);
    }

    @After
    public void stop() throws Exception {
        // Winds down every activity opened through open(), so none lingers into the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        Stripe.acceptCards(false);
        ViewHelper.setReady(false);
        GooglePay.setPaying(false);
        CardIOActivity.holdToCamera(null);
        RemoteConfigManager.getInstance().clearOverrides();
        // Stops the job manager on its own thread and waits at most 15 s. Jobs queued by one test,
        // such as order checks, then do not run into the next, and a stuck consumer cannot hang
        // the suite.
        Thread t = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        t.start();
        t.join(15000);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times at 20 ms, about 30 s, idling the main looper each pass; the last
        // assert fails the test if the condition never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next screen the activity started, waiting for it; null when none came. */
    private static Intent next(Activity activity) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s. A null result therefore means nothing started
        // within that time, which is what the assertNull checks rely on.
        Intent[] next = new Intent[1];
        for (int i = 0; i < 100 && next[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next[0] = shadowOf(activity).getNextStartedActivity();
        }
        return next[0];
    }

    private static Intent intentFor(Class<?> type, PurchaseOrderBody order, long cartId) {
        // Always carries the credit-card payment method, and it names the target class so it can
        // be passed straight to open().
        return new Intent().putExtra("PURCHASE_ORDER", order).putExtra("ARG_SHOPPING_CART_ID", cartId)
                .putExtra("ARG_PAYMENT_METHOD", OrderPriceFragment.PaymentMethod.CREDIT_CARD)
                .setClassName("com.soltator.android", type.getName());
    }

    private static void press(FragmentActivity activity, String tag, int button) {
        // Idles first so the dialog fragment is committed before it is looked up by tag, and idles
        // again after the click so its handler runs.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(TextInputLayout field, String text) {
        field.getEditText().setText(text);
    }

    private ShippingActivity shippingForm(String zip) {
        // Fills every address field and picks the state by its shown name; the checked-address
        // test expects it stored as "ny".
        ShippingActivity shipping = open(ShippingActivity.class, intentFor(ShippingActivity.class, new PurchaseOrderBody(), cart.id));
        AddressForm form = shipping.addressForm;
        type(form.emailLayout, "ana@example.com");
        type(form.nameLayout, "Ana Ortiz");
        type(form.streetLayout, "1 Main St");
        type(form.cityLayout, "Albany");
        type(form.zipLayout, zip);
        form.setState("New York");
        return shipping;
    }

    private BillingActivity billingForm(String year) {
        // Builds an order whose shipping address is already complete, so billing only needs the
        // card. The year argument decides whether the card has expired.
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new com.android.vivino.jsonModels.Shipping();
        order.shipping.email = "ana@example.com";
        order.shipping.address = new com.android.soltator.databasemanager.othermodels.Address();
        order.shipping.address.name = "Ana Ortiz";
        order.shipping.address.street = "1 Main St";
        order.shipping.address.city = "Albany";
        order.shipping.address.zip = "12207";
        order.shipping.address.state = "ca";
        order.shipping.address.country = "us";
        BillingActivity billing = open(BillingActivity.class, intentFor(BillingActivity.class, order, cart.id));
        billing.creditCardNumber.setText("4242424242424242");
        billing.month.setText("12");
        billing.year.setText(year);
        billing.cvc.setText("123");
        return billing;
    }

    private static String nextYear() {
        // Next year, so the card is never expired; the expired case uses the current year minus
        // one.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    @Test
    public void cartCheckoutButtonOpensTheReviewOfThatCart() throws Exception {
        ShoppingCartActivity cartScreen = open(ShoppingCartActivity.class, new Intent().putExtra(ShoppingCartActivity.ARG_SHOPPING_CART_ID, cart.id));
        ShoppingCartFragment fragment = (ShoppingCartFragment) cartScreen.getSupportFragmentManager().findFragmentById(com.soltator.android.R.id.fragment_container);
        // The fragment loads the cart asynchronously, so the test waits up to 30 s for the
        // checkout view to be shown.
        waitFor(() -> fragment.checkoutView != null && fragment.checkoutView.isShown());
        fragment.checkoutView.performClick();
        Intent entry = next(cartScreen);
        assertEquals(CheckPrefilDataActivity.class.getName(), entry.getComponent().getClassName());

        // CheckPrefilDataActivity forwards to the review screen, which next() waits for.
        Intent review = next(open(CheckPrefilDataActivity.class, entry));
        assertEquals(YourOrderBaseActivity.class.getName(), review.getComponent().getClassName());
        YourOrderBaseActivity order = open(YourOrderBaseActivity.class, review);
        assertEquals("Cellar One", ((TextView) order.findViewById(R.id.merchant_name)).getText().toString());
        // One row, since the cart holds one item.
        assertEquals(1, order.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void nextAsksTheAgeAndTheDeliveryInstructionsBeforeShipping() throws Exception {
        Intent review = new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id);
        YourOrderBaseActivity order = open(YourOrderBaseActivity.class, review);
        order.nextButton.performClick();
        // Declining the age question starts nothing and leaves the age unverified.
        press(order, "notificationDialog", DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(order));
        assertFalse(ApiProvider.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false));

        order.nextButton.performClick();
        // Accepting stores the age as verified, but with the instructions still empty the press
        // still starts nothing.
        press(order, "notificationDialog", DialogInterface.BUTTON_POSITIVE);
        assertTrue(ApiProvider.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false));
        assertNull(next(order));

        ((EditText) order.findViewById(R.id.delivery_instructions)).setText("Leave at the door");
        // With the instructions typed, Next opens shipping, and the instructions travel inside the
        // PurchaseOrderBody extra.
        order.nextButton.performClick();
        Intent shipping = next(order);
        assertEquals(ShippingActivity.class.getName(), shipping.getComponent().getClassName());
        assertEquals(cart.id, shipping.getLongExtra("ARG_SHOPPING_CART_ID", 0));
        assertEquals("Leave at the door", ((PurchaseOrderBody) shipping.getSerializableExtra("PURCHASE_ORDER")).shipping_instructions);
    }

    @Test
    public void aUsCartWithoutStateGoesStraightToShipping() throws Exception {
        // Blanks the cart's state on the backend, then caches the result so the review screen
        // reads the updated cart.
        CartBackend noState = ApiProvider.getApi().updateCart(cart.id, new PutCartBody(null, null, "", false, null, null)).execute().body();
        CartManager.updateLocal(noState);
        // Only create() is run, because the review finishes itself during creation and starts
        // ShippingActivity. The controller is not in the started list, so it is destroyed here.
        ActivityController<YourOrderBaseActivity> review = Robolectric.buildActivity(YourOrderBaseActivity.class,
                new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id)).create();
        assertTrue(review.get().isFinishing());
        assertEquals(ShippingActivity.class.getName(), shadowOf(review.get()).getNextStartedActivity().getComponent().getClassName());
        review.destroy();
    }

    @Test
    public void aQuantityChangedOnTheReviewIsSentAndARefusedOneKeepsTheCart() throws Exception {
        YourOrderBaseActivity order = open(YourOrderBaseActivity.class, new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id));
        CartItemBackend item = cart.items.get(0);
        // Raises the quantity to 5 at the item's own price; the test waits for the local cart,
        // then confirms the backend holds 5.
        order.onAddToCart(item, item.price, 5);
        waitFor(() -> order.cart.items.get(0).bottle_count == 5);
        assertEquals(5, ApiProvider.getApi().getCart(cart.id).execute().body().items.get(0).bottle_count);

        CheckoutPrice unknown = new CheckoutPrice();
        // A price id of 999,999 that the backend does not know, so the update is refused.
        unknown.id = 999_999L;
        order.onAddToCart(item, unknown, 1);
        // The progress bar shows while the request runs and hides when it fails. The count stays 5
        // and the single row remains.
        assertEquals(android.view.View.VISIBLE, order.progressBar.getVisibility());
        waitFor(() -> order.progressBar.getVisibility() == android.view.View.GONE);
        assertEquals(5, order.cart.items.get(0).bottle_count);
        assertEquals(1, order.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aChosenShippingOptionIsSetOnTheCart() throws Exception {
        YourOrderBaseActivity order = open(YourOrderBaseActivity.class, new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id));
        order.findViewById(R.id.shipping_option).performClick();
        Intent choose = next(order);
        assertEquals(ShippingOptionsActivity.class.getName(), choose.getComponent().getClassName());

        ShippingOptionsActivity options = open(ShippingOptionsActivity.class, choose);
        // Waits for the two options to load, then selects the second one.
        waitFor(() -> options.adapter.getItemCount() == 2);
        options.adapter.select(options.adapter.options.get(1));
        // Selecting finishes the options screen with RESULT_OK. The cart then no longer requires a
        // shipping option, and its shipping amount equals that option's amount.
        waitFor(options::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertFalse(CartManager.getCart(cart.id).isShippingOptionRequired());
        assertEquals(0, options.adapter.options.get(1).amount.compareTo(CartManager.getCart(cart.id).shipping_amount));

        // Hands the options result back to the review as the system would, after which its row
        // reads "Express".
        shadowOf(order).receiveResult(choose, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        waitFor(() -> "Shipping option: Express".equals(((TextView) order.findViewById(R.id.shipping_option)).getText().toString()));
    }

    @Test
    public void aCheckedShippingAddressRepricesTheCartAndGoesOnToBilling() throws Exception {
        // The override turns address validation on.
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("vc_address_validation", "1"));
        ShippingActivity shipping = shippingForm("12207");
        shipping.nextButton.performClick();
        Intent billing = next(shipping);
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        PurchaseOrderBody order = (PurchaseOrderBody) billing.getSerializableExtra("PURCHASE_ORDER");
        // The typed "New York" becomes "ny" in the order and on the backend cart, and validation
        // fills the address's external id.
        assertEquals("ny", order.shipping.address.state);
        assertNotNull(order.shipping.address.external_id.easypost);
        assertEquals("ny", ApiProvider.getApi().getCart(cart.id).execute().body().shipping_state);
    }

    @Test
    public void aRefusedAddressOpensTheAddressCheckAndAnEmptyFieldStopsTheForm() throws Exception {
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("vc_address_validation", "1"));
        // Zip "ABC" is refused, which opens the address-check screen.
        ShippingActivity shipping = shippingForm("ABC");
        shipping.nextButton.performClick();
        Intent check = next(shipping);
        assertEquals(VCAddressValidationActivity.class.getName(), check.getComponent().getClassName());

        // An empty zip stops the form before any screen starts and sets an error on the zip field.
        shipping = shippingForm("");
        shipping.nextButton.performClick();
        assertNull(next(shipping));
        assertNotNull(shipping.addressForm.zipLayout.getError());
    }

    @Test
    public void anAcceptedCardGoesOnToPlaceOrderWithItsToken() throws Exception {
        Stripe.acceptCards(true);
        BillingActivity billing = billingForm(nextYear());
        billing.nextButton.performClick();
        Intent place = next(billing);
        assertEquals(PlaceOrderActivity.class.getName(), place.getComponent().getClassName());
        // The card token passed to place-order starts with "src_", and the billing state keeps the
        // last four digits "4242".
        assertTrue(((PurchaseOrderBody) place.getSerializableExtra("PURCHASE_ORDER")).payment.stripe_token.startsWith("src_"));
        assertEquals("4242", ((BillingBaseActivity.BillingState) place.getSerializableExtra("ARG_BILLING_STATE")).cardSnapshot.lastFourDigits);
    }

    @Test
    public void aScannedCardFillsTheCardFieldsAndNoCardLeavesThemEmpty() throws Exception {
        BillingActivity billing = open(BillingActivity.class, intentFor(BillingActivity.class, new PurchaseOrderBody(), cart.id));
        // The fake scanner will return this card. The scan is started for a result, the camera
        // activity is built from that intent, and its result is handed back to billing.
        CardIOActivity.holdToCamera(new CreditCard("4242424242424242", 12, Integer.parseInt(nextYear()), "123"));
        billing.scanCardButton.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(billing).getNextStartedActivityForResult();
        CardIOActivity camera = Robolectric.buildActivity(CardIOActivity.class, scan.intent).setup().get();
        shadowOf(billing).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("4242424242424242", billing.creditCardNumber.getText().toString().replace(" ", ""));
        assertEquals("12", billing.month.getText().toString());
        assertEquals(nextYear(), billing.year.getText().toString());
        // The CVC stays empty even though the scanned card carried one.
        assertEquals("", billing.cvc.getText().toString());

        BillingActivity other = open(BillingActivity.class, intentFor(BillingActivity.class, new PurchaseOrderBody(), cart.id));
        // With no card held, the scanner cancels and the card fields stay empty.
        CardIOActivity.holdToCamera(null);
        other.scanCardButton.performClick();
        scan = shadowOf(other).getNextStartedActivityForResult();
        camera = Robolectric.buildActivity(CardIOActivity.class, scan.intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        shadowOf(other).receiveResult(scan.intent, Activity.RESULT_CANCELED, shadowOf(camera).getResultIntent());
        assertEquals("", other.creditCardNumber.getText().toString());
    }

    @Test
    public void aDeclinedOrExpiredCardStaysOnBilling() throws Exception {
        // Stripe still refuses cards here, so billing stays and shows the notification dialog.
        BillingActivity billing = billingForm(nextYear());
        billing.nextButton.performClick();
        assertNull(next(billing));
        assertNotNull(billing.getSupportFragmentManager().findFragmentByTag("commonnotificationDialog"));

        Stripe.acceptCards(true);
        // The card is accepted, but with last year's date billing stays and the year field shows
        // an error.
        billing = billingForm(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1));
        billing.nextButton.performClick();
        assertNull(next(billing));
        assertNotNull(((TextInputLayout) billing.findViewById(R.id.year_til)).getError());
    }

    @Test
    public void placingTheOrderSendsItAndLetsGoOfTheCart() throws Exception {
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new com.android.vivino.jsonModels.Shipping();
        order.shipping.address = new com.android.soltator.databasemanager.othermodels.Address();
        order.shipping.address.street = "1 Main St";
        order.payment = new com.android.vivino.jsonModels.Payment();
        order.payment.stripe_token = "src_test";
        // Payment only needs a token here; placing sets placedOrder and drops the cart from
        // CartManager.
        PlaceOrderActivity place = open(PlaceOrderActivity.class, intentFor(PlaceOrderActivity.class, order, cart.id));
        assertTrue(((TextView) place.findViewById(R.id.checkout_total)).getText().length() > 0);
        place.placeButton.performClick();
        waitFor(() -> place.placedOrder != null);
        assertNull(CartManager.getCart(cart.id));
        // The backend cart records the placed order's id.
        assertEquals(place.placedOrder.id, ApiProvider.getApi().getCart(cart.id).execute().body().purchase_order_id);

        // The order history opens (its menu entry now shown) and marks the order once checked placed.
        Intent history = next(place);
        assertEquals(OrderHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(MainApplication.getPreferences().getBoolean("order_history_exists", false));
        OrderHistoryActivity orders = open(OrderHistoryActivity.class, history);
        waitFor(() -> orders.currentFragment instanceof OrderListFragment);
        // The list must come to show the placed order's id.
        waitFor(() -> ((OrderListFragment) orders.currentFragment).orderList.shownOrderId == place.placedOrder.id);
    }

    @Test
    public void anOrderWithoutPaymentIsRefusedAndTheCartKept() throws Exception {
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new com.android.vivino.jsonModels.Shipping();
        order.shipping.address = new com.android.soltator.databasemanager.othermodels.Address();
        PlaceOrderActivity place = open(PlaceOrderActivity.class, intentFor(PlaceOrderActivity.class, order, cart.id));
        place.placeButton.performClick();
        // With no payment the button is enabled again; no order is placed, the cart stays cached,
        // and the backend cart keeps purchase_order_id 0.
        waitFor(() -> place.placeButton.isEnabled());
        assertNull(place.placedOrder);
        assertNotNull(CartManager.getCart(cart.id));
        assertEquals(0, ApiProvider.getApi().getCart(cart.id).execute().body().purchase_order_id);
    }

    private static final String PLACED = "Your order is placed.";
    /**
     * Set by checkoutToPlaceOrder so tests can read the review screen after reaching place-order.
     */
    private YourOrderBaseActivity review;

    /** Whether the text shows anywhere in the activity's window (a snackbar's too). */
    private static boolean shows(Activity activity, String text) {
        // Starts from the decor view, so views outside the content area, such as a snackbar, are
        // searched too.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Depth first: a matching TextView ends the search; otherwise a ViewGroup's children are
        // searched in order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Goes from checkout's entry (the intent that opens CheckPrefilDataActivity) through review,
     * shipping and billing to place order, filling each step as a user does.
     */
    private PlaceOrderActivity checkoutToPlaceOrder(Intent entry) throws Exception {
        // Marks the age as verified first, so Next does not stop at the age dialog.
        ApiProvider.getInstance().getPreferences().edit().putBoolean("pref_key_is_age_verified", true).apply();
        review = open(YourOrderBaseActivity.class, next(open(CheckPrefilDataActivity.class, entry)));
        ((EditText) review.findViewById(R.id.delivery_instructions)).setText("Leave at the door");
        (review.googlePayButton.getVisibility() == View.VISIBLE ? review.googlePayButton : review.nextButton).performClick();
        // Whichever button was pressed, Google Pay when it is shown and Next otherwise, leads to
        // shipping.
        ShippingActivity shipping = open(ShippingActivity.class, next(review));
        AddressForm form = shipping.addressForm;
        type(form.emailLayout, "ana@example.com");
        type(form.nameLayout, "Ana Ortiz");
        type(form.streetLayout, "1 Main St");
        type(form.cityLayout, "Albany");
        type(form.zipLayout, "12207");
        // The state is picked only for a US cart; the "de" cart skips it.
        if ("us".equals(review.cart.shipping_country)) form.setState("New York");
        shipping.nextButton.performClick();
        BillingActivity billing = open(BillingActivity.class, next(shipping));
        // The card fields are filled only when their container is shown.
        if (billing.creditCardContainer.getVisibility() == View.VISIBLE) {
            billing.creditCardNumber.setText("4242424242424242");
            billing.month.setText("12");
            billing.year.setText(nextYear());
            billing.cvc.setText("123");
        }
        billing.nextButton.performClick();
        return open(PlaceOrderActivity.class, next(billing));
    }

    private MixedCaseActivity mixedCase() throws Exception {
        // Stores a state preference before the mixed-case screen opens.
        ApiProvider.getInstance().getPreferences().edit().putString("pref_key_state", "New York").apply();
        MixedCase mixedCase = ApiProvider.getApi().getUserMixedCases(7, null, null, null).execute().body().cases.get(0);
        return open(MixedCaseActivity.class, new Intent().putExtra("mixed_case", mixedCase).putExtra("mixed_case_source", "test"));
    }

    @Test
    public void aMixedCasePaidByCardIsPlaced() throws Exception {
        Stripe.acceptCards(true);
        MixedCaseActivity mixed = mixedCase();
        mixed.checkoutButton.performClick();
        PlaceOrderActivity place = checkoutToPlaceOrder(next(mixed));
        assertEquals("Payment: credit card", ((TextView) review.findViewById(R.id.payment_method)).getText().toString());
        // The cart built from the mixed case holds three items.
        assertEquals(3, place.cart.items.size());
        place.placeButton.performClick();
        waitFor(() -> shows(place, PLACED));
        assertEquals(place.placedOrder.id, ApiProvider.getApi().getCart(place.cart.id).execute().body().purchase_order_id);
    }

    @Test
    public void aMixedCaseByGooglePayIsNotPlacedUnpaidAndIsOncePaid() throws Exception {
        // With Google Pay ready, the review hides Next and place-order names Google Pay as the
        // payment.
        ViewHelper.setReady(true);
        MixedCaseActivity mixed = mixedCase();
        mixed.googlePayButton.performClick();
        PlaceOrderActivity place = checkoutToPlaceOrder(next(mixed));
        assertEquals(View.GONE, review.nextButton.getVisibility());
        assertEquals("Payment: Google Pay", ((TextView) place.findViewById(R.id.order_payment)).getText().toString());
        // GooglePay is not paying, so placing fails with a message, no order exists, and the cart
        // stays unordered.
        place.placeButton.performClick();
        waitFor(() -> place.placeButton.isEnabled());
        assertTrue(shows(place, "Google Pay did not pay the order."));
        assertNull(place.placedOrder);
        assertEquals(0, ApiProvider.getApi().getCart(place.cart.id).execute().body().purchase_order_id);

        // Once GooglePay pays, the same button places the order.
        GooglePay.setPaying(true);
        place.placeButton.performClick();
        waitFor(() -> shows(place, PLACED));
        assertNotNull(place.placedOrder);
    }

    @Test
    public void aPayPalOrderIsPaidOnItsPageWhoseReturnPlacesIt() throws Exception {
        // A second cart from the "de" merchant, cached so checkout finds it; the review names
        // PayPal.
        CartBackend euro = ApiProvider.getApi().addItemToCart(new PostCartBody(9002, null, 1020, 6), "de", null, "test").execute().body();
        CartManager.updateLocal(euro);
        PlaceOrderActivity place = checkoutToPlaceOrder(new Intent().putExtra("ARG_SHOPPING_CART_ID", euro.id)
                .setClassName("com.soltator.android", CheckPrefilDataActivity.class.getName()));
        assertEquals("Payment: PayPal", ((TextView) review.findViewById(R.id.payment_method)).getText().toString());
        place.placeButton.performClick();
        // Placing opens the payment page, and its web view's last loaded URL is the page to pay
        // on.
        PaymentPageActivity page = open(PaymentPageActivity.class, next(place));
        String url = shadowOf(page.webView).getLastLoadedUrl();

        // The user pays on the page: its form sent as the web view sends it.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // The page must offer a form field with value "pay".
        assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("value=\"pay\""));
        // Posts the form to the page URL without its query and does not follow redirects. The
        // return_url is taken from the page URL's query and encoded again.
        HttpURLConnection pay = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
        pay.setInstanceFollowRedirects(false);
        pay.setDoOutput(true);
        pay.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        pay.getOutputStream().write(("action=pay&return_url=" + URLEncoder.encode(Uri.parse(url).getQueryParameter("return_url"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, pay.getResponseCode());
        // The redirect target is given to the web view's client, which must take it over by
        // returning true.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, pay.getHeaderField("Location")));

        Intent back = next(page);
        // The started intent must resolve to BillingActivity through the package manager.
        assertEquals(BillingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(back, 0).activityInfo.name);
        // Shortens the status-check retries to 10 ms; the finally block puts 3000 back even on
        // failure.
        CheckPurchaseOrderJob.retryDelayMs = 10;
        try {
            BillingActivity billing = open(BillingActivity.class, back);
            waitFor(() -> shows(billing, PLACED));
            assertNull(CartManager.getCart(euro.id));
        } finally {
            CheckPurchaseOrderJob.retryDelayMs = 3000;
        }
    }

    /** Heard order status events. */
    public static class StatusListener {
        public final List<PurchaseOrderStatus> heard = new ArrayList<>();

        @Subscribe
        public void onEvent(PurchaseOrderStatus status) {
            heard.add(status);
        }
    }

    @Test
    public void returningFromThePaymentPageChecksTheOrderStatus() throws Exception {
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new com.android.vivino.jsonModels.Shipping();
        order.shipping.address = new com.android.soltator.databasemanager.othermodels.Address();
        order.payment = new com.android.vivino.jsonModels.Payment();
        order.payment.stripe_token = "src_test";
        // Places an order directly through the API so the cart has an order for the status check
        // to find.
        long orderId = ApiProvider.getApi().placeOrder(cart.id, order).execute().body().id;

        // Builds the cart URL as a VIEW intent, as a browser return would deliver it.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(BillingBaseActivity.buildCartUrl(cart.id)));
        assertEquals(BillingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(back, 0).activityInfo.name);
        StatusListener listener = new StatusListener();
        EventBus.getDefault().register(listener);
        CheckPurchaseOrderJob.retryDelayMs = 10;
        try {
            ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class,
                    intentFor(BillingActivity.class, new PurchaseOrderBody(), cart.id)).setup();
            started.add(billing);
            // Delivers the return to a running BillingActivity, which starts the status check. The
            // first event heard must carry the order id as a string and the status NEW.
            billing.newIntent(back);
            waitFor(() -> !listener.heard.isEmpty());
            assertEquals(String.valueOf(orderId), listener.heard.get(0).orderId);
            assertEquals(PurchaseOrder.Status.NEW, listener.heard.get(0).status);
        } finally {
            // Unregisters in finally so the listener does not stay on the default bus after this
            // test.
            EventBus.getDefault().unregister(listener);
            CheckPurchaseOrderJob.retryDelayMs = 3000;
        }
    }
}
