package app.location;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.R;

/**
 * The cart summary of the added-to-cart panel: the summary's rows, with the cart's shipping
 * message under the shipping row and the subtotal in a row of label and value.
 */
public class CartSummaryHelper extends CartSummaryController {

    /** The cart's message row. */
    public final View extraView;
    public final View shippingRow;
    public final TextView shippingInfo;
    public final View subtotalRow;
    public final TextView subtotalLabel;
    /** The subtotal the summary writes. */
    public final TextView subtotalValue;

    public CartSummaryHelper(FragmentActivity activity, View root) {
        super(activity, root);
        extraView = root.findViewById(R.id.summary_message);
        shippingRow = root.findViewById(R.id.summary_shipping);
        shippingInfo = root.findViewById(R.id.summary_shipping_info);
        subtotalRow = root.findViewById(R.id.summary_subtotal_row);
        subtotalLabel = root.findViewById(R.id.summary_subtotal_label);
        subtotalValue = root.findViewById(R.id.summary_subtotal);
    }

    /** Shows the subtotal and shipping rows when expanded. */
    public void setup(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void bind(CartBackend cart, boolean showMessage) {
        super.bind(cart, showMessage);
        subtotalRow.setVisibility(expanded ? View.VISIBLE : View.GONE);
        shippingInfo.setText(cart.shipping_message);
        shippingInfo.setVisibility(cart.shipping_message != null ? View.VISIBLE : View.GONE);
    }
}
