/*
 * Binds backend carts to rows inflated from carts_overview_item. Each row shows the merchant name,
 * the bottle count in its plural form and the formatted subtotal, and a tap opens
 * ShoppingCartActivity with the cart's id. carts is public and read directly on every bind and
 * count, so a caller that replaces or edits it must notify the adapter.
 */
package app.vintage.band.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;

import java.util.List;

/** One row a cart: the merchant, its bottle count and subtotal; a tap opens the cart. */
public class CartsOverviewAdapter extends RecyclerView.Adapter<CartsOverviewAdapter.CartViewHolder> {

    public List<CartBackend> carts;
    private final Context context;

    public CartsOverviewAdapter(Context context, List<CartBackend> carts) {
        this.context = context;
        this.carts = carts;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartViewHolder(LayoutInflater.from(context).inflate(R.layout.carts_overview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        CartBackend cart = carts.get(position);
        // The listener is set again on every bind with this position's cart, so a recycled row
        // opens the cart it now shows.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ShoppingCartActivity.class)
                .putExtra(ShoppingCartActivity.ARG_SHOPPING_CART_ID, cart.id)));
        // A cart without a merchant sets null text, which clears any name left over from a
        // recycled row.
        holder.merchantName.setText(cart.merchant != null ? cart.merchant.getName() : null);
        // The count is passed twice: first to choose the plural form, then as the format argument.
        // So 1 gives the singular text and 6 the plural text with "6".
        holder.bottles.setText(context.getResources().getQuantityString(R.plurals.shopping_carts_overview_bottles_plural,
                cart.total_bottle_count, cart.total_bottle_count));
        // Both the amount and the currency are needed. If either is missing, the subtotal text is
        // cleared rather than left stale.
        holder.subtotal.setText(cart.subtotal_amount == null || cart.currency == null ? null
                : context.getString(R.string.cart_summary_subtotal,
                TextUtils.avgPriceFormatterWithZeroes(cart.subtotal_amount.doubleValue(), cart.currency, MainApplication.locale)));
    }

    @Override
    public int getItemCount() {
        return carts.size();
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        final TextView merchantName;
        final TextView bottles;
        final TextView subtotal;

        /**
         * The three views are looked up once per holder, so binding does not search the layout
         * again.
         */
        CartViewHolder(View itemView) {
            super(itemView);
            merchantName = itemView.findViewById(R.id.merchant_name);
            bottles = itemView.findViewById(R.id.bottles);
            subtotal = itemView.findViewById(R.id.subtotal);
        }
    }
}
