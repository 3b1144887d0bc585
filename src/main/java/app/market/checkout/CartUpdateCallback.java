package app.market.checkout;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.R;
import com.soltator.checkout.ShippingBaseActivity;

import org.json.JSONObject;

import app.dialogs.ErrorDialog;
import app.location.CartManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shipping step's cart update: the answered cart is held and billing starts; a refused update
 * shows the backend's message (an error dialog of type 1, which points the form at its street).
 */
public class CartUpdateCallback implements Callback<CartBackend> {

    public final ShippingBaseActivity activity;

    public CartUpdateCallback(ShippingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
        activity.hideProgress();
        if (response.isSuccessful() && response.body() != null) {
            CartManager.updateLocal(response.body());
            activity.cart = response.body();
            activity.startBillingActivity();
        } else {
            String message = null;
            try {
                message = new JSONObject(response.errorBody().string()).optString("message", null);
            } catch (Exception ignored) {
            }
            showError(message);
        }
    }

    @Override
    public void onFailure(Call<CartBackend> call, Throwable t) {
        activity.hideProgress();
        showError(t.getLocalizedMessage());
    }

    private void showError(String message) {
        ErrorDialog.newInstance(activity.getString(R.string.error), message, 1)
                .show(activity.getSupportFragmentManager(), "commonnotificationDialog");
    }
}
