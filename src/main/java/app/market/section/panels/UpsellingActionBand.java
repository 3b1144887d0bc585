/*
 * Shows a cart action row with a toggle that shows or hides the cart's wines, a checkout button
 * and a total savings line. The band keeps the cart and an UpsellingActions implementation that
 * owns the expanded state and checkout. bindViewHolder passes both to the static bindHolder, which
 * takes everything it needs as arguments. load2 has nothing to fetch and reports success at once,
 * and setCart swaps the cart and refreshes the row.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;
import app.market.sections.AbstractBand;
import app.analytics.MarketEvent;

import java.math.BigDecimal;

public class UpsellingActionBand extends AbstractBand {

    /**
     * Replaced through setCart, which also refreshes the row so it reflects the new cart.
     */
    public CartBackend cart;
    public UpsellingActions actions;

    /**
     * Implemented by the caller; the band reads and changes expansion only through these calls and
     * never stores it.
     */
    public interface UpsellingActions {
        void setExpandedState(boolean oldState);
        void setExpanded(boolean newState);
        boolean isExpanded();
        void onCheckout();
    }

    public UpsellingActionBand(FragmentActivity activity, h.x.a.a context, CartBackend cart, UpsellingActions actions) {
        super(context);
        this.activity = activity;
        this.cart = cart;
        this.actions = actions;
    }

    @Override public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        UpsellingHolder upsellingHolder = (UpsellingHolder) viewHolder;

        // The label is set from the current state before bindHolder, which changes it only after a
        // click.
        setToggleLabel(upsellingHolder, actions.isExpanded());
        bindHolder(activity, upsellingHolder, actions, cart);
    }

    public void setCart(CartBackend cart) {
        this.cart = cart;
        refresh();
    }

    @Override public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upselling_action_binder, parent, false);

        return new UpsellingHolder(view);
    }

    public static void bindHolder(FragmentActivity activity, UpsellingHolder holder, final UpsellingActions actions, CartBackend cart) {

        // Each button is hidden first and shown only if its condition holds, so a recycled holder
        // never keeps the visibility left by an earlier cart.
        holder.showHideButton.setVisibility(View.GONE);
        if (cart.items != null && !cart.items.isEmpty()) {
            holder.showHideButton.setVisibility(View.VISIBLE);
            holder.showHideButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The analytics event fires only when the toggle is pressed while expanded.
                    if (actions.isExpanded()) {
                        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CART_BUTTON_SHOW_WINES);
                    }
                    // setExpandedState receives the value from before the toggle and setExpanded
                    // receives the flipped one, so the old value must be read first. The label is
                    // then rebuilt from whatever isExpanded now reports.
                    actions.setExpandedState(actions.isExpanded());
                    actions.setExpanded(!actions.isExpanded());
                    setToggleLabel(holder, actions.isExpanded());
                }
            });
        }

        holder.checkoutButton.setVisibility(View.GONE);
        // Checkout appears only for a cart marked valid, and its click goes straight to
        // onCheckout.
        if (cart.valid) {
            holder.checkoutButton.setVisibility(View.VISIBLE);

            holder.checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    actions.onCheckout();
                }
            });
        }

        // The whole container is hidden when neither button is visible, for example for an empty
        // cart that is not valid.
        if (View.GONE == holder.showHideButton.getVisibility() && View.GONE == holder.checkoutButton.getVisibility()) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }

        showTotalSavings(cart, activity, holder.savingsView);
    }

    @Override public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;

        // There is no data to load, so success is reported right after resetting the cancel flag
        // and storing the callback.
        showSuccess();
    }

    /**
     * Sums (discount_from_price - amount) * bottle_count over valid items that have a price and a
     * discount_from_price. For example, 20.00 and 15.00 with 3 bottles gives 15.00.
     * BigDecimal.valueOf keeps the decimal form of each double, avoiding binary rounding in the
     * sum.
     */
    public static void showTotalSavings(CartBackend cart, FragmentActivity activity, TextView savingsView) {
        BigDecimal zero = BigDecimal.ZERO;
        BigDecimal totalSavings = zero;

        if (cart.items != null && !cart.items.isEmpty()) {
            for (CartItemBackend item : cart.items) {
                // An item without a discount price adds nothing, and an item priced above its
                // discount_from_price adds a negative amount and lowers the total.
                if (item.valid && item.price != null && item.price.discount_from_price != null) {
                    BigDecimal currentItem = BigDecimal.valueOf(item.price.discount_from_price).subtract(BigDecimal.valueOf(item.price.amount))
                            .multiply(BigDecimal.valueOf(item.bottle_count));
                    totalSavings = totalSavings.add(currentItem);
                }
            }
        }

        // The view is shown only for a positive total with a known currency; a zero or negative
        // total, or a missing currency, hides it.
        if (totalSavings.compareTo(zero) > 0 && cart.currency != null) {
            String totalString = activity.getString(R.string.upselling_total_savings,
                    TextUtils.avgPriceFormatterWithZeroes(totalSavings.doubleValue(), cart.currency, MainApplication.locale)
            );
            savingsView.setText(totalString);
            savingsView.setVisibility(View.VISIBLE);
        } else {
            savingsView.setVisibility(View.GONE);
        }
    }

    /**
     * A true state sets the show_wines label and a false state sets hide_wines.
     */
    public static void setToggleLabel(UpsellingHolder holder, boolean expanded) {
        if (expanded) {
            holder.showHideButton.setText(R.string.show_wines);
        } else {
            holder.showHideButton.setText(R.string.hide_wines);
        }
    }

    /**
     * Caches the container, both buttons and the savings text so bindHolder can toggle them
     * without new lookups.
     */
    public static class UpsellingHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final Button showHideButton;
        public final Button checkoutButton;
        public final TextView savingsView;

        public UpsellingHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_upselling_action);
            showHideButton = (Button) view.findViewById(R.id.show_hide_wines);
            checkoutButton = (Button) view.findViewById(R.id.checkout);
            savingsView = (TextView) view.findViewById(R.id.cart_total_savings);
        }
    }
}
