package app.location;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.R;

import java.math.BigDecimal;

/**
 * The totals under a cart: subtotal and shipping when expanded, the total, and the cart's message.
 * Checkout is available when the cart holds bottles, all of them buyable, and no wine of it has
 * become unavailable.
 */
public class CartSummaryController {

    public boolean expanded;
    public boolean hasUnavailableVintages;
    public boolean checkoutAvailable;
    /** The summary's view; whether its rows may be removed or edited (checkout shows neither). */
    public final View root;
    public boolean showRemove = true;
    public boolean showEditable = true;
    private final FragmentActivity activity;
    private final TextView subtotal;
    private final TextView shipping;
    private final TextView total;
    private final TextView message;

    public CartSummaryController(FragmentActivity activity, View root) {
        this.activity = activity;
        this.root = root;
        subtotal = root.findViewById(R.id.summary_subtotal);
        shipping = root.findViewById(R.id.summary_shipping);
        total = root.findViewById(R.id.summary_total);
        message = root.findViewById(R.id.summary_message);
    }

    public void bind(CartBackend cart, boolean showMessage) {
        boolean allValid = cart.items != null && !cart.items.isEmpty();
        if (cart.items != null) {
            for (CartItemBackend item : cart.items) {
                allValid &= item.valid;
            }
        }
        checkoutAvailable = allValid && cart.total_bottle_count > 0 && !hasUnavailableVintages;
        subtotal.setVisibility(expanded ? View.VISIBLE : View.GONE);
        shipping.setVisibility(expanded ? View.VISIBLE : View.GONE);
        subtotal.setText(activity.getString(R.string.cart_summary_subtotal, price(cart, cart.subtotal_amount)));
        shipping.setText(activity.getString(R.string.cart_summary_shipping, price(cart, cart.shipping_amount)));
        total.setText(activity.getString(R.string.cart_summary_total, price(cart, cart.total_amount)));
        String text = hasUnavailableVintages ? activity.getString(R.string.cart_remove_unavailable) : cart.invalid_message;
        message.setText(text);
        message.setVisibility(showMessage && text != null ? View.VISIBLE : View.GONE);
    }

    private static String price(CartBackend cart, BigDecimal amount) {
        return TextUtils.avgPriceFormatterWithZeroes(amount == null ? 0 : amount.doubleValue(), cart.currency, MainApplication.locale);
    }

    /** Binds the cart, as {@link #bind}. */
    public void update(CartBackend cart, boolean showMessage) {
        bind(cart, showMessage);
    }
}
