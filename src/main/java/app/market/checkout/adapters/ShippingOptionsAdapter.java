/*
 * The constructor starts the load at once, so progress shows as soon as the adapter is built, and
 * rows appear only once the backend answers. Tapping a row calls select, which sends the option id
 * in a cart update and returns the result only after the backend accepts it. Both calls bracket
 * their work with showProgress and hideProgress on the view. CartManager's local cart is shared
 * state: select reads it for the ice pack flag, binding reads it for the currency, and a
 * successful update replaces it.
 */
package app.market.checkout.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.OptionBackend;
import com.android.vivino.views.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.location.CartManager;
import app.market.checkout.views.ShippingOptionsView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shipping options the merchant offers for a cart, loaded from the backend. Tapping one sets
 * it on the cart; the answered cart is held, the screen's result is OK with the option
 * (`selected_option`) and the screen closes.
 */
public class ShippingOptionsAdapter extends RecyclerView.Adapter<ShippingOptionsAdapter.OptionHolder> {

    /** The screen hosting the list. */
    public interface Listener {
    }

    public final long cartId;
    public final ShippingOptionsView view;
    public final List<OptionBackend> options = new ArrayList<>();

    public ShippingOptionsAdapter(Listener listener, long cartId, ShippingOptionsView view) {
        this.cartId = cartId;
        this.view = view;
        view.showProgress();
        ApiProvider.getApi().getShippingOptions(cartId).enqueue(new Callback<List<OptionBackend>>() {
            @Override
            public void onResponse(Call<List<OptionBackend>> call, Response<List<OptionBackend>> response) {
                view.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    // Any failure to load leaves the list empty, so getItemCount stays at 0 and no
                    // rows are shown.
                    options.addAll(response.body());
                    notifyDataSetChanged();
                } else {
                    // response.message() is the HTTP status text, not the backend's error body.
                    view.showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<OptionBackend>> call, Throwable t) {
                view.hideProgress();
                view.showError(t.getLocalizedMessage());
            }
        });
    }

    /** Sets the option on the cart. */
    public void select(OptionBackend option) {
        // The ice pack flag is taken from the local cart so the update sends the cart's current
        // value; without a local cart it goes as false.
        CartBackend cart = CartManager.getCart(cartId);
        view.showProgress();
        ApiProvider.getApi().updateCart(cartId, new PutCartBody(null, null, null, cart != null && cart.ice_pack, null, option.id))
                .enqueue(new Callback<CartBackend>() {
                    @Override
                    public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                        view.hideProgress();
                        if (response.isSuccessful() && response.body() != null) {
                            // The answered cart is stored locally before the screen closes, so
                            // CartManager holds what the backend returned.
                            CartManager.updateLocal(response.body());
                            view.setResultOk();
                            // The chosen option goes back with the result, for the review to name it.
                            ((Activity) view.getContext()).setResult(Activity.RESULT_OK, new Intent().putExtra("selected_option", option));
                            ((Activity) view.getContext()).finish();
                        } else {
                            // On a refused update the screen stays open and no result is set.
                            view.showError(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CartBackend> call, Throwable t) {
                        view.hideProgress();
                        view.showError(t.getLocalizedMessage());
                    }
                });
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // The minimum row height is 48 dp in pixels: at density 2.0 it is 96 px, at 3.0 it is 144
        // px.
        row.setMinHeight((int) (48 * parent.getResources().getDisplayMetrics().density));
        return new OptionHolder(row);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        OptionBackend option = options.get(position);
        // With no local cart the currency passed to the formatter is null; an option with no
        // amount is priced as 0.
        CartBackend cart = CartManager.getCart(cartId);
        holder.text.setText(option.name + "  " + TextUtils.avgPriceFormatterWithZeroes(option.amount == null ? 0 : option.amount.doubleValue(),
                cart == null ? null : cart.currency, MainApplication.locale));
        // The click listener is set again on every bind, so a recycled row selects the option it
        // now shows.
        holder.text.setOnClickListener(v -> select(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /** A row: the option's name and price. */
    public static class OptionHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public OptionHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
