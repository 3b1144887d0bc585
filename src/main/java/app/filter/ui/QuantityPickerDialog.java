package app.filter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.AddedToCartActivity;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;

import app.api.ApiProvider;
import app.common.CollectionHelper;
import app.common.ErrorParser;
import app.location.CartManager;
import app.location.FeedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.location.VintageComparisonActivity;

/**
 * Asks how many bottles of a wine to buy, then hands the item to the PickerListener of the
 * screen that shows it (parent fragment first, then activity): a cart changing a row. A buy
 * button's picker, shown where no screen listens, adds the bottles to the user's cart itself.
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

    /**
     * Builds the cart item and passes it on. With no screen listening, the bottles go into the
     * user's cart at the price's merchant (user's country and state, the picker's checkout source);
     * the cart the backend answers is kept and shown on the added-to-cart screen (a deal bought
     * from the deals band: on the cart screen, with the merchant's other deals).
     */
    public void addToCart(int quantity) {
        PickerListener listener = getParentFragment() instanceof PickerListener ? (PickerListener) getParentFragment()
                : getActivity() instanceof PickerListener ? (PickerListener) getActivity() : null;
        CheckoutPrice price = (CheckoutPrice) getArguments().getSerializable("price");
        CartItemBackend item = new CartItemBackend();
        item.vintage = new VintageBackend();
        item.vintage.setId(getArguments().getLong("vintage_id"));
        item.price = price;
        item.bottle_count = quantity;
        if (listener != null) {
            listener.onAddToCart(item, price, quantity);
            return;
        }
        FragmentActivity activity = getActivity();
        String state = Address.getStateCode(CollectionHelper.getPreferenceString("pref_key_state", null), activity);
        boolean fromDeals = getArguments().getSerializable("feed_source") == FeedSource.MARKET_DEALS;
        ApiProvider.getApi().addItemToCart(new PostCartBody(price.id, null, item.vintage.getId(), quantity),
                ErrorParser.getCountryCode(), state, getArguments().getString("checkout_source")).enqueue(new Callback<CartBackend>() {
            @Override
            public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ErrorParser.showError(activity, response);
                    return;
                }
                CartManager.updateLocal(response.body());
                if (fromDeals) {
                    activity.startActivity(new Intent(activity, ShoppingCartActivity.class)
                            .putExtra(ShoppingCartActivity.ARG_SHOPPING_CART_ID, response.body().id)
                            .putExtra("ARG_OFFER_MERCHANT", true));
                    return;
                }
                activity.startActivity(new Intent(activity, AddedToCartActivity.class)
                        .putExtra(AddedToCartActivity.ARG_SHOPPING_CART_ID, response.body().id)
                        .putExtra(AddedToCartActivity.ARG_BOTTLE_ADDED_TO_CART, quantity));
            }

            @Override
            public void onFailure(Call<CartBackend> call, Throwable t) {
                ErrorParser.showError(activity);
            }
        });
    }
}
