package app.filter.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.R;

import app.location.FeedSource;
import app.location.VintageComparisonActivity;

/**
 * Asks how many bottles of a wine to buy, then hands the item to the PickerListener of the
 * screen that shows it (parent fragment first, then activity).
 */
public class QuantityPickerDialog extends DialogFragment {
    public static final int MAX_BOTTLES = 24;
    /** The image the buyer came from (an engagement card's label), kept with the dialog. */
    public String referrerUrl;

    /** Told the item, price and bottle count the user picked. */
    public interface PickerListener {
        void onAddToCart(CartItemBackend item, CheckoutPrice price, int quantity);
    }

    public static QuantityPickerDialog newInstance(CheckoutPrice price, long vintageId, long requestedVintageId, Long listId, String checkoutSource) {
        QuantityPickerDialog dialog = new QuantityPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable("price", price);
        args.putLong("vintage_id", vintageId);
        args.putLong("requested_vintage_id", requestedVintageId);
        if (listId != null) {
            args.putLong("list_id", listId);
        }
        args.putString("checkout_source", checkoutSource);
        dialog.setArguments(args);
        return dialog;
    }

    public static QuantityPickerDialog newInstance(CheckoutPrice price, long vintageId, long requestedVintageId, Long listId, String checkoutSource, FeedSource feedSource) {
        QuantityPickerDialog dialog = newInstance(price, vintageId, requestedVintageId, listId, checkoutSource);
        dialog.getArguments().putSerializable("feed_source", feedSource);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(1);
        picker.setMaxValue(MAX_BOTTLES);
        picker.setValue(1);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.market_quantity_title)
                .setView(picker)
                .setPositiveButton(R.string.market_add_to_cart, (d, which) -> addToCart(picker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(offersAnotherVintage() ? getString(R.string.compare_vintages) : null, (d, which) -> compareVintages())
                .create();
    }

    /** Opens the wine's vintages side by side with their prices, the one asked for marked. */
    public void compareVintages() {
        startActivity(VintageComparisonActivity.newIntent(getActivity(), getArguments().getLong("vintage_id"),
                getArguments().getLong("requested_vintage_id"), getArguments().getString("checkout_source")));
    }

    /** Whether the wine is offered in another vintage than the one asked for (then the vintages can be compared). */
    public boolean offersAnotherVintage() {
        long requested = getArguments().getLong("requested_vintage_id");
        return requested != 0 && requested != getArguments().getLong("vintage_id");
    }

    /** Builds the cart item and passes it on; nothing happens when no screen listens. */
    public void addToCart(int quantity) {
        PickerListener listener = getParentFragment() instanceof PickerListener ? (PickerListener) getParentFragment()
                : getActivity() instanceof PickerListener ? (PickerListener) getActivity() : null;
        if (listener == null) {
            return;
        }
        CheckoutPrice price = (CheckoutPrice) getArguments().getSerializable("price");
        CartItemBackend item = new CartItemBackend();
        item.vintage = new VintageBackend();
        item.vintage.setId(getArguments().getLong("vintage_id"));
        item.price = price;
        item.bottle_count = quantity;
        listener.onAddToCart(item, price, quantity);
    }
}
