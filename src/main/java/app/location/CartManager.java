package app.location;

import android.content.Context;
import android.content.Intent;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.common.ErrorParser;
import app.jobs.events.CartChangedEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The carts the user holds, one per merchant, as the backend last answered them. Screens read
 * them here by id; every cart the backend returns is put back with {@link #updateLocal}.
 */
public class CartManager {

    public static List<CartBackend> carts = new ArrayList<>();

    /** The cart with this id, or null when none is held. */
    public static CartBackend getCart(long id) {
        for (CartBackend cart : carts) {
            if (cart.id == id) return cart;
        }
        return null;
    }

    /** Replaces the held cart of the same id with this one, or adds it. */
    public static void updateLocal(CartBackend cart) {
        for (int i = 0; i < carts.size(); i++) {
            if (carts.get(i).id == cart.id) {
                carts.set(i, cart);
                return;
            }
        }
        carts.add(cart);
    }

    public static void removeCart(long id) {
        carts.remove(getCart(id));
    }

    public static int count() {
        return carts.size();
    }

    /** A cart can be bought when it ships to the user's country (or names no country yet). */
    public static boolean isEligible(CartBackend cart) {
        return cart.shipping_country == null || cart.shipping_country.equalsIgnoreCase(ErrorParser.getCountryCode());
    }

    /**
     * Asks the backend for each held cart again. An answer replaces the cart, a cart the backend
     * no longer has is dropped; either posts a {@link CartChangedEvent}.
     */
    public static void reload() {
        for (CartBackend held : new ArrayList<>(carts)) {
            long id = held.id;
            ApiProvider.getApi().getCart(id).enqueue(new Callback<CartBackend>() {
                @Override
                public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        updateLocal(response.body());
                    } else if (response.code() == 404) {
                        removeCart(id);
                    } else {
                        return;
                    }
                    EventBus.getDefault().post(new CartChangedEvent());
                }

                @Override
                public void onFailure(Call<CartBackend> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Holds the signed-in user's open carts as the backend has them (the device keeps no carts
     * across starts), then posts a {@link CartChangedEvent}.
     */
    public static void load() {
        ApiProvider.getApi().getCarts(CoreApplication.getCurrentUserId()).enqueue(new Callback<List<CartBackend>>() {
            @Override
            public void onResponse(Call<List<CartBackend>> call, Response<List<CartBackend>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (CartBackend cart : response.body()) updateLocal(cart);
                    EventBus.getDefault().post(new CartChangedEvent());
                }
            }

            @Override
            public void onFailure(Call<List<CartBackend>> call, Throwable t) {
            }
        });
    }

    /** Brings the launcher to the front on its market tab. */
    public static void openMarket(Context context) {
        context.startActivity(new Intent(context, MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_MARKET)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
