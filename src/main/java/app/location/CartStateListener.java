package app.location;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

/** Told the cart the backend answered after a change. */
public interface CartStateListener {
    void updateCart(CartBackend cart);
}
