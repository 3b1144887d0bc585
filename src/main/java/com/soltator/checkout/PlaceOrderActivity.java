package com.soltator.checkout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;
import com.soltator.android.marketsection.activities.OrderHistoryActivity;

import app.api.ApiProvider;
import app.common.ErrorParser;
import app.jobs.CheckPurchaseOrderJob;
import app.location.CartManager;
import app.location.CheckoutFragment;
import app.location.CheckoutSummary;
import app.payment.GooglePay;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last checkout step: the order's totals and how it is paid, and the Place order button.
 * A Google Pay order is paid on Google Pay's sheet first (unpaid, it is not sent); a PayPal order
 * is paid on its payment page once placed. A placed order shows the backend's figures, keeps the remember-card choice, lets go of the cart
 * and has its payment status checked in the order history, opened on it; a refused one shows the backend's message.
 */
public class PlaceOrderActivity extends BaseActivity {

    public CartBackend cart;
    public PurchaseOrderBody purchaseOrder;
    public PurchaseOrderFull placedOrder;
    public CheckoutFragment checkoutFragment;
    public View placeButton;
    public View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        cart = CartManager.getCart(getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0L));
        purchaseOrder = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");
        checkoutFragment = (CheckoutFragment) getSupportFragmentManager().findFragmentById(R.id.checkout_fragment);
        checkoutFragment.bind(new CheckoutSummary(checkoutFragment, cart, null));

        BillingBaseActivity.BillingState billing = (BillingBaseActivity.BillingState) getIntent().getSerializableExtra("ARG_BILLING_STATE");
        ((TextView) findViewById(R.id.order_payment)).setText(billing != null ? billing.cardSnapshot.brand + " •••• " + billing.cardSnapshot.lastFourDigits
                : isGooglePay() ? getString(R.string.checkout_payment_google_pay) : null);
        progressBar = findViewById(R.id.progress_bar);
        placeButton = findViewById(R.id.place_order);
        placeButton.setOnClickListener(v -> placeOrder());
    }

    private boolean isGooglePay() {
        return getIntent().getSerializableExtra("ARG_PAYMENT_METHOD") == OrderPriceFragment.PaymentMethod.GOOGLE_PAY;
    }

    public void placeOrder() {
        progressBar.setVisibility(View.VISIBLE);
        placeButton.setEnabled(false);
        if (!isGooglePay()) {
            sendOrder();
            return;
        }
        GooglePay.requestPayment(cart.total_amount, cart.currency, token -> {
            if (token == null) {
                progressBar.setVisibility(View.GONE);
                placeButton.setEnabled(true);
                ErrorParser.showMessage(this, R.string.checkout_google_pay_unpaid);
            } else {
                purchaseOrder.payment.stripe_token = token;
                sendOrder();
            }
        });
    }

    private void sendOrder() {
        ApiProvider.getApi().placeOrder(cart.id, purchaseOrder).enqueue(new Callback<PurchaseOrderFull>() {
            @Override
            public void onResponse(Call<PurchaseOrderFull> call, Response<PurchaseOrderFull> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    onOrderPlaced(response.body());
                } else {
                    placeButton.setEnabled(true);
                    ErrorParser.showError(PlaceOrderActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<PurchaseOrderFull> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                placeButton.setEnabled(true);
                ErrorParser.showError(PlaceOrderActivity.this);
            }
        });
    }

    private void onOrderPlaced(PurchaseOrderFull order) {
        if (order.payment_url != null) {
            // Paid on the payment page, which returns to billing (BillingBaseActivity.buildCartUrl).
            startActivity(new Intent(this, PaymentPageActivity.class).setData(Uri.parse(order.payment_url).buildUpon()
                    .appendQueryParameter("return_url", BillingBaseActivity.buildCartUrl(cart.id)).build()));
            finish();
            return;
        }
        placedOrder = order;
        checkoutFragment.bind(new CheckoutSummary(checkoutFragment, cart, order));
        placeButton.setVisibility(View.GONE);
        if (BillingBaseActivity.rememberCardChoice != null) {
            ApiProvider.getInstance().getPreferences().edit().putBoolean("REMEMBER_THIS_CARD", BillingBaseActivity.rememberCardChoice).apply();
        }
        CartManager.removeCart(cart.id);
        MainApplication.jobManager.addJobInBackground(new CheckPurchaseOrderJob(String.valueOf(order.id)));
        CoreApplication.showSnackbar(this, getString(R.string.checkout_order_placed));
        // The user now has orders; their history marks this one once the check above finds it placed.
        MainApplication.getPreferences().edit().putBoolean("order_history_exists", true).apply();
        startActivity(new Intent(this, OrderHistoryActivity.class));
    }
}
