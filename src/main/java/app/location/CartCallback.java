/*
 * Handles a cart request's result. On success it pushes the server's cart to CartHelper; on an
 * error response or a failure it falls back to the cart held at creation. In every case the
 * progress bar is hidden afterwards.
 */
package app.location;

import androidx.fragment.app.FragmentActivity;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import app.common.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class CartCallback implements Callback<CartBackend> {
    public final FragmentActivity activity;
    public final CartHelper listener;
    /**
     * The cart from before the request, restored to the helper when the call does not succeed.
     */
    public final CartBackend cart;

    public CartCallback(FragmentActivity activity, CartHelper listener, CartBackend cart) {
        this.activity = activity;
        this.listener = listener;
        this.cart = cart;
    }

    @Override
    public void onFailure(Call<CartBackend> call, Throwable t) {
        ErrorParser.showError(activity);
        listener.updateCart(cart);
        listener.hideProgressBar();
    }

    @Override
    public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
        final CartBackend cartBackend;
        // With no activity, neither the error display nor the cart update happens, but the
        // progress bar is still hidden.
        if (activity != null) {
            if (response.isSuccessful()) {
                cartBackend = response.body();
                listener.updateCart(cartBackend);
            } else {
                ErrorParser.showError(activity, response);
                listener.updateCart(cart);
            }
        }
        listener.hideProgressBar();
    }
}
