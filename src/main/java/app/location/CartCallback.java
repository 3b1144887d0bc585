package app.location;

import androidx.fragment.app.FragmentActivity;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class CartCallback implements Callback<CartBackend> {
    public final FragmentActivity activity;
    public final CartUpdateListener listener;
    public final CartBackend cart;

    public CartCallback(FragmentActivity activity, CartUpdateListener listener, CartBackend cart) {
        this.activity = activity;
        this.listener = listener;
        this.cart = cart;
    }

    /**
     * The listener gets back the cart as it was before the call, and the update is marked
     * finished.
     */
    @Override
    public void onFailure(Call<CartBackend> call, Throwable t) {
        e.b0.g0.a(activity);
        listener.onCartUpdated(cart);
        listener.onUpdateFinished();
    }

    @Override
    public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
        final CartBackend cartBackend;
        // With no activity the listener is given no cart, but onUpdateFinished still runs. An
        // unsuccessful response hands back the original cart.
        if (activity != null) {
            if (response.isSuccessful()) {
                cartBackend = response.b;
                listener.onCartUpdated(cartBackend);
            } else {
                e.b0.g0.a(activity, response);
                listener.onCartUpdated(cart);
            }
        }
        listener.onUpdateFinished();
    }
}
