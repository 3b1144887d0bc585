package app.base.shop.cart;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import app.location.CartHelper;

/**
 * A checkout screen as its cart parts see it: it takes the cart the backend answered and shows
 * error messages. It is the {@link CartHelper} of its item rows: an answered cart goes to
 * {@link #onCartUpdated}, progress to {@link #showProgress}/{@link #hideProgress}.
 */
public interface CheckoutListener extends CartHelper {
    void onCartUpdated(CartBackend cart);

    void onErrorMessage(String message);

    /** Asks the backend for the cart again (after a change made on another screen). */
    void loadCart();

    void showProgress();

    void hideProgress();

    @Override
    default void updateCart(CartBackend cart) {
        onCartUpdated(cart);
    }

    @Override
    default void showProgressBar() {
        showProgress();
    }

    @Override
    default void hideProgressBar() {
        hideProgress();
    }
}
