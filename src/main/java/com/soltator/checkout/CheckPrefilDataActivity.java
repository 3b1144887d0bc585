package com.soltator.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.soltator.android.activities.BaseActivity;

import java.util.Calendar;

import app.api.ApiProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checkout's entry: marks the flow's start, asks the backend for the details of the user's last
 * order (a returning customer's prefill) and opens the review-order screen with them (none when
 * the user has no earlier order or the request failed).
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

    private void openReview(PurchaseOrderPreFill preFill) {
        ApiProvider.getInstance().getPreferences().edit().putBoolean("returning_customer", preFill != null).apply();
        Intent review = new Intent(this, YourOrderBaseActivity.class)
                .putExtra("ARG_SHOPPING_CART_ID", getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0L));
        if (preFill != null) review.putExtra("PURCHASE_ORDER_PREFILL", preFill);
        startActivity(review);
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
