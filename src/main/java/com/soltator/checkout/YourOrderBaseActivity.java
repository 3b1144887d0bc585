/*
 * Runs the order review screen for one cart, which it loads from CartManager by the id in the
 * ARG_SHOPPING_CART_ID extra. onCreate wires up the price and legal fragments, the merchant
 * header, the cart summary, the error dialog and the next button. A US cart that has no shipping
 * state skips this screen and goes straight to ShippingActivity. onResume and the callbacks from
 * fragments and the adapter all go through refreshCartViews, which reads the cart again from
 * CartManager and hands it to every view. The next button checks a stored age-verification flag,
 * asking with a ConfirmDialog if needed, before proceedToShipping passes the intent extras on to
 * ShippingActivity.
 */
package com.soltator.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.Coupon;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.OptionBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;
import com.android.vivino.views.ViewUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;

import app.api.ApiProvider;
import core.location.BandCarousel;
import app.location.CartAdapter;
import app.location.CartManager;
import app.location.CartSummaryController;
import app.base.shop.cart.CheckoutListener;
import app.base.shop.dialogs.ConfirmDialog;
import app.dialogs.ErrorDialog;
import app.filter.ui.QuantityPickerDialog;
import app.network.NetworkUtils;
import app.store.checkout.CheckoutCallbacks;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.config.RemoteConfigManager;
import app.images.ImageConfig;
import app.common.ErrorParser;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements many listener interfaces so that the fragments, the cart adapter and the dialogs all
 * call back into this one activity, and each callback ends in a view refresh, a dialog or
 * navigation.
 */
public class YourOrderBaseActivity extends BaseActivity implements
        ConfirmDialog.Listener,
        ErrorDialog.Listener, CheckoutListener, QuantityPickerDialog.PickerListener, OrderPriceFragment.PaymentListener, CheckoutCallbacks, BandCarousel {

    /**
     * Used as the log tag for the start-time entry written in onCreate.
     */
    public static final String TAG = YourOrderBaseActivity.class.getSimpleName();

    public RecyclerView recyclerView;

    /**
     * Set in onCreate and replaced by refreshCartViews and onCartUpdated; most methods read
     * cart.id from it, so onCreate must assign it before any of them runs.
     */
    public CartBackend cart;
    public View progressBar;
    public TextView nextButton;
    /**
     * Built once at the end of onCreate and reused for every message; showErrorDialog needs it to
     * exist.
     */
    public AlertDialog errorDialog;
    public CartSummaryController cartSummary;
    public OrderPriceFragment orderPriceFragment;
    public View googlePayButton;

    public LegalRequirementsFragment legalRequirementsFragment;
    public NestedScrollView nestedScrollView;
    public TextView iAgreeText;


    /**
     * Fetches the cart from the server by the current id; on success it stores the result through
     * CartManager and redraws, on failure it only hides the spinner.
     */
    public void loadCart() {
        showProgress();
        // Taken before the request, so the response can be compared with whether a coupon code was
        // applied beforehand.
        final boolean hasCoupon = cart.coupon_discount != null && cart.coupon_discount.code != null;

        ApiProvider.getInstance().getApi().getCart(cart.id).enqueue(new Callback<CartBackend>() {
            @Override
            public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    CartBackend cart = response.body();

                    if(hasCoupon && cart != null){
                        Coupon coupon_discount = cart.coupon_discount;
                        // A coupon object that now has a message but no code means the code was
                        // dropped by the server, so its message is shown to the user.
                        if(coupon_discount != null && coupon_discount.code == null && coupon_discount.message != null){
                            // showErrorDialog does nothing while the dialog is visible, so an open
                            // dialog is dismissed first to make sure this coupon message appears.
                            if(errorDialog.isShowing()){
                                errorDialog.dismiss();
                            }
                            showErrorDialog(cart.coupon_discount.message);
                        }
                    }

                    // The local variable shadows the field; refreshCartViews then reads this
                    // stored copy back into the field by id.
                    CartManager.updateLocal(cart);
                    refreshCartViews();
                }
            }

            @Override
            public void onFailure(Call<CartBackend> call, Throwable t) {
                hideProgress();
            }
        });
    }

    /**
     * Blocks on a missing delivery instruction when the cart requires a shipping option; otherwise
     * it builds the order body and opens ShippingActivity with the extras this screen was given.
     */
    public final void proceedToShipping() {
        if(cart.isShippingOptionRequired() && TextUtils.isEmpty(orderPriceFragment.getShippingInstructions())){
            ErrorParser.showMessage(this, R.string.please_choose_delivery_instruction);
            if(nestedScrollView != null){
                orderPriceFragment.scrollTo(nestedScrollView);
                // The spinner is hidden only when the scroll view exists.
                hideProgress();
            }
        } else {
            // Only shipping_instructions is filled in here.
            PurchaseOrderBody purchaseOrderBody = new PurchaseOrderBody();
            purchaseOrderBody.shipping_instructions = orderPriceFragment.getShippingInstructions();

            // Both spent-time values subtract a stored start time that defaults to 0L, so when a
            // key is missing the value logged is the current time itself; activity_start_time is
            // written in onCreate.
            Intent shippingIntent = new Intent(this, ShippingActivity.class);

            //[START] ANALYTICS EVENT
            CoreApplication.instance.onTaskEvent(AnalyticsEvent.CHECKOUT_FLOW_BUTTON_NEXT, new Serializable[]{
                    "Parent", "Review order",
                    "Next screen", "Shipping info",
                    "Screen - Spent time", System.currentTimeMillis() - ApiProvider.getInstance().getPreferences().getLong("activity_start_time", 0L),
                    "Flow - Spent time", System.currentTimeMillis() - ApiProvider.getInstance().getPreferences().getLong("checkout_flow_start_time", 0L)});
            //[END]

            shippingIntent.putExtra("PURCHASE_ORDER", purchaseOrderBody);
            shippingIntent.putExtra("ARG_PAYMENT_METHOD", orderPriceFragment.getPaymentMethod());

            // Prefill and billing state are copied only when present, so keys that are missing
            // stay missing on the next screen instead of turning into null extras.
            shippingIntent.putExtra("ARG_IS_PROMO", getIntent().getBooleanExtra("ARG_IS_PROMO", false));
            if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
                Serializable prefillValue = getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
                shippingIntent.putExtra("PURCHASE_ORDER_PREFILL", prefillValue);
            }

            if (getIntent().hasExtra("ARG_BILLING_STATE")) {
                Serializable billingValue = getIntent().getSerializableExtra("ARG_BILLING_STATE");
                shippingIntent.putExtra("ARG_BILLING_STATE", billingValue);
            }


            // The next screen gets the same cart id this screen was opened with.
            shippingIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
            startActivity(shippingIntent);
        }
    }

    /**
     * Reads the cart again from CartManager using the current id, so anything stored with
     * updateLocal shows up, then pushes it into the summary, the price fragment, the list and the
     * legal fragment.
     */
    public final void refreshCartViews() {
        cart = CartManager.getCart(cart.id);

        cartSummary.update(cart, false);
        // The summary is updated but always kept hidden on this screen.
        cartSummary.root.setVisibility(View.GONE);

        orderPriceFragment.reset();
        orderPriceFragment.refresh();

        // The first call creates the adapter; later calls swap in the new cart and notify, reusing
        // the adapter rather than replacing it.
        if (recyclerView.getAdapter() != null ) {
            CartAdapter adapter = (CartAdapter) recyclerView.getAdapter();
            adapter.cart = cart;
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(new CartAdapter(this, cart, this, this));
        }

        // Handed the fresh cart before the fragments get it.
        ErrorParser.closeIfGone(this, cart);

        orderPriceFragment.setCart(cart);
        legalRequirementsFragment.setCart(cart);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The Google Pay button only forwards its clicks to nextButton, so hiding it changes just
     * which control starts the same flow.
     */
    @Override
    public void setGooglePayVisibility(int visibility) {
        googlePayButton.setVisibility(visibility);
    }

    @Override
    public void setNextButtonVisibility(int visibility) {
        nextButton.setVisibility(visibility);
    }

    /**
     * A change of payment method needs no action here; the method is read from the fragment when
     * leaving the screen.
     */
    @Override
    public void onPaymentMethodChanged(OrderPriceFragment.PaymentMethod paymentMethod) {

    }

    /**
     * A message that arrives while the dialog is already showing is dropped, not queued.
     */
    public void showErrorDialog(String errorMessage) {
        if(!errorDialog.isShowing()) {
            errorDialog.setMessage(errorMessage);
            errorDialog.show();
        }
    }

    /**
     * Fixed answers for CheckoutListener on this screen.
     */
    @Override
    public boolean isCartHidden() {
        return true;
    }

    @Override
    public boolean isBuyable() {
        return true;
    }

    /**
     * Only navigation type 2 closes the screen; all other types are ignored.
     */
    @Override
    public void onNavigate(int type) {
        if (type == 2) {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_order);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();

        // The cart id defaults to 0L, and cart.id is read right after, so a cart must already be
        // stored under the given id.
        cart = CartManager.getCart(getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0L));

        // The fragment comes from the inflated layout, so this lookup has to follow
        // setContentView.
        orderPriceFragment = (OrderPriceFragment) getSupportFragmentManager().findFragmentById(R.id.orderPriceFragment);
        orderPriceFragment.setCartId(cart.id);
        orderPriceFragment.setListener(this);
        orderPriceFragment.setCheckoutListener(this);
        orderPriceFragment.setBandListener(this);
        // If the extra is absent, null is cast and passed on.
        orderPriceFragment.setOption((OptionBackend) getIntent().getSerializableExtra("selected_option"));

        // A US cart without a state cannot be priced for delivery here, so the user is sent to
        // shipping first.
        if ("us".equals(cart.shipping_country) && TextUtils.isEmpty(cart.shipping_state)) {
            PurchaseOrderBody purchaseOrderBody = new PurchaseOrderBody();
            Intent shippingIntent = new Intent(this, ShippingActivity.class);
            shippingIntent.putExtra("PURCHASE_ORDER", purchaseOrderBody);
            shippingIntent.putExtra("ARG_PAYMENT_METHOD", orderPriceFragment.getPaymentMethod());

            shippingIntent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
            if (extras.containsKey("PURCHASE_ORDER_PREFILL")) {
                shippingIntent.putExtra("PURCHASE_ORDER_PREFILL", extras.getSerializable("PURCHASE_ORDER_PREFILL"));
            }
            if (extras.containsKey("ARG_BILLING_STATE")) {
                shippingIntent.putExtra("ARG_BILLING_STATE", extras.getSerializable("ARG_BILLING_STATE"));
            }
            shippingIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);

            startActivity(shippingIntent);
            // finish plus return leaves every view below unset and removes this screen from the
            // back stack.
            finish();
            return;
        }

        nestedScrollView = findViewById(R.id.nested_scroll_view);

        TextView termsTv = findViewById(R.id.merchant_terms_and_conditions);
        TextView impressum = findViewById(R.id.merchant_impressum);
        TextView producerAndImporter = findViewById(R.id.producer_and_importer_addresses);
        progressBar = findViewById(R.id.progressBar);
        iAgreeText = findViewById(R.id.i_agree);
        ImageView merchantImage = findViewById(R.id.merchant_image);
        TextView merchantName = findViewById(R.id.merchant_name);
        nextButton = findViewById(R.id.next);
        googlePayButton = findViewById(R.id.google_pay);
        // Google Pay clicks reuse the next button's handler, including its age check.
        googlePayButton.setOnClickListener(view -> nextButton.performClick());
        recyclerView = findViewById(R.id.recycler_view);


        // Opens a help deep link through ACTION_VIEW.
        iAgreeText.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("shophelpshift://faq?id=151"))));

        Log.w(TAG, new StringBuilder("activity_start_time")
                .append(System.currentTimeMillis())
                .toString());
        // Stored so proceedToShipping can report how long the user spent on this screen.
        ApiProvider.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();
        ViewUtils.setActionBarTypeface(this);

        MerchantBackend merchant = cart.merchant;
        WineImageBackend wineImage;
        // Each level of the image path is checked before loading; the header image is hidden when
        // any level is null.
        if (merchant != null && (wineImage = merchant.image) != null && wineImage.variations != null && wineImage.variations.medium_square != null) {
            RequestCreator request = Picasso.get().load(merchant.image.variations.medium_square);
            request.transform(ImageConfig.listener);
            request.fit();
            request.centerInside();
            request.into(merchantImage, null);
        } else {
            merchantImage.setVisibility(View.GONE);
        }

        legalRequirementsFragment = (LegalRequirementsFragment) getSupportFragmentManager().findFragmentById(R.id.legal_requirements_fragment);

        if (merchant != null) {
            merchantName.setText(merchant.getName());
        }

        // Remove and edit controls are turned off because the summary only shows the order here.
        cartSummary = new CartSummaryController(this, findViewById(R.id.cart_summary));
        cartSummary.showRemove = false;
        cartSummary.showEditable = false;

        // A stored age-verified flag goes straight to shipping; otherwise the age prompt is shown
        // first.
        nextButton.setOnClickListener(view -> {
            if (ApiProvider.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false)) {
                proceedToShipping();
            } else {
                // Any earlier dialog with the same tag is removed in the same transaction, so two
                // prompts never stack.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("notificationDialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                // US carts get their own age wording.
                String message = "us".equals(cart.shipping_country) ? getString(R.string.i_am_of_legal_drinking_age_us) : getString(R.string.i_am_of_legal_drinking_age);

                ConfirmDialog.newInstance(getString(R.string.confirm_your_age),
                        message,
                        getString(R.string.yes),
                        getString(R.string.no),
                        2).show(ft, "notificationDialog");
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // OK cancels the dialog, so showErrorDialog can show it again later.
        errorDialog = builder.create();

        // For carts that support PayPal, a remote flag is read once; a value of 1 sets the method
        // to Google Pay when the fragment reports it is available, or to credit card otherwise.
        if(NetworkUtils.isPayPalSupported(cart)) {
            Query reference = RemoteConfigManager.getInstance().getReference("feature_flip_config/paypal_payment");
            if (reference != null) {
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        //do nothing.
                    }

                    @Override
                    public void onDataChange(DataSnapshot data) {
                        Integer value = RemoteConfigManager.getInstance().parseValue(data, Integer.class);
                        // Comparing from the constant side also handles a null parsed value, which
                        // leaves the method unchanged.
                        if (Integer.valueOf(1).equals(value)) {
                            orderPriceFragment.setPaymentMethod(orderPriceFragment.isGooglePay() ? OrderPriceFragment.PaymentMethod.GOOGLE_PAY : OrderPriceFragment.PaymentMethod.CREDIT_CARD);
                        }
                    }
                });
            }
        }
    }

    /**
     * The toolbar up arrow closes the screen with its transition; other items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws every time the screen comes to the front, picking up cart changes stored while other
     * screens were open.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCartViews();
    }

    /**
     * Every confirm type closes the screen.
     */
    @Override
    public void onConfirm(int confirmType) {
        supportFinishAfterTransition();
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        showErrorDialog(errorMessage);
    }

    /**
     * The cart is stored before refreshing because refreshCartViews reads it back from CartManager
     * rather than using this parameter.
     */
    @Override
    public void onCartUpdated(CartBackend cartBackend) {
        this.cart = cartBackend;
        CartManager.updateLocal(cart);
        refreshCartViews();
    }

    /**
     * Adding to the cart is handled by ErrorParser, with this activity passed as both context and
     * listener.
     */
    @Override
    public void onAddToCart(CartItemBackend cartItem, CheckoutPrice calculatedPrice, int quantity) {
        ErrorParser.handleAddToCart(this, this, cart.id, cartItem, calculatedPrice, quantity);
    }

    /**
     * Buttons 1 and 2 both mark the user as verified, locally and on the server; only button 2
     * goes on to shipping.
     */
    @Override
    public void onAgeVerified(int button) {
        if (button == 1 || button == 2) {
            JsonObject json = new JsonObject();
            json.addProperty("is_age_verified", true);

            // The local flag is saved before the request and the response is ignored, so later
            // taps on next skip the prompt even if the server call fails.
            ApiProvider.getInstance().getPreferences().edit().putBoolean("pref_key_is_age_verified", true).apply();

            ApiProvider.getInstance().getApi().updateUserSettings(ApiProvider.getInstance().getUserId(), json)
                    .enqueue(new Callback<UserBackend>() {
                        @Override
                        public void onResponse(Call<UserBackend> call, Response<UserBackend> response) {

                        }

                        @Override
                        public void onFailure(Call<UserBackend> call, Throwable t) {

                        }
                    });

            if (button == 2) {
                proceedToShipping();
            }
        }
    }

    /**
     * Ice pack toggling is handled by ErrorParser with the current cart.
     */
    @Override
    public void onIcePackChecked(boolean isVisible) {
        ErrorParser.handleIcePackToggle(this, this, cart, isVisible);
    }

    /**
     * Cancelling the dialog needs no action.
     */
    @Override
    public void onCancel() {

    }
}
