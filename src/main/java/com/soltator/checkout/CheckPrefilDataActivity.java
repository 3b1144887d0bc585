package com.soltator.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.activities.BaseActivity;

import java.util.Calendar;

import app.api.ApiProvider;
import app.location.CartManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checkout's entry: marks the flow's start, asks the backend for the details of the user's last
 * order (a returning customer's prefill) and opens the review-order screen with them (none when
 * the user has no earlier order or the request failed) once the cart is loaded.
 */
public class CheckPrefilDataActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiProvider.getInstance().getPreferences().edit().putLong("checkout_flow_start_time", System.currentTimeMillis()).apply();
        ApiProvider.getApi().getPurchaseOrderPreFill(ApiProvider.getInstance().getUserId()).enqueue(new Callback<PurchaseOrderPreFill>() {
            @Override
            public void onResponse(Call<PurchaseOrderPreFill> call, Response<PurchaseOrderPreFill> response) {
                openReview(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<PurchaseOrderPreFill> call, Throwable t) {
                openReview(null);
            }
        });
    }

    /**
     * Loads the cart to review (a cart just made elsewhere, such as a mixed case, is not held
     * yet), then opens the review with it, the prefill and the payment method chosen; without the
     * cart the screen only closes.
     */
    private void openReview(PurchaseOrderPreFill preFill) {
        ApiProvider.getInstance().getPreferences().edit().putBoolean("returning_customer", preFill != null).apply();
        long cartId = getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0L);
        ApiProvider.getApi().getCart(cartId).enqueue(new Callback<CartBackend>() {
            @Override
            public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                if (response.isSuccessful() && response.body() != null) CartManager.updateLocal(response.body());
                showReview(preFill, cartId);
            }

            @Override
            public void onFailure(Call<CartBackend> call, Throwable t) {
                showReview(preFill, cartId);
            }
        });
    }

    private void showReview(PurchaseOrderPreFill preFill, long cartId) {
        if (CartManager.getCart(cartId) != null) {
            Intent review = new Intent(this, YourOrderBaseActivity.class).putExtra("ARG_SHOPPING_CART_ID", cartId)
                    .putExtra("ARG_PAYMENT_METHOD", getIntent().getSerializableExtra("ARG_PAYMENT_METHOD"));
            if (preFill != null) review.putExtra("PURCHASE_ORDER_PREFILL", preFill);
            startActivity(review);
        }
        finish();
    }

    /** A stored card can be paid with again: it has a brand, last digits and an expiry not past. */
    public static boolean isBillingValid(Billing billing) {
        if (billing == null || TextUtils.isEmpty(billing.brand) || TextUtils.isEmpty(billing.last4)
                || billing.exp_month < 1 || billing.exp_month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = billing.exp_year < 100 ? 2000 + billing.exp_year : billing.exp_year;
        return year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && billing.exp_month >= now.get(Calendar.MONTH) + 1);
    }
}
