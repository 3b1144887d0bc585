/*
 * Shows a cart's items in a RecyclerView, skipping any item whose valid flag is false.
 * getItemCount counts the valid items, and onBindViewHolder walks the list again to map an adapter
 * position to the matching valid item before handing it to ErrorParser's bind helpers. A quantity
 * change reported through CartChangeNotifier redraws the whole list.
 */
package app.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.R;

import app.filter.ui.QuantityPickerDialog;
import app.common.ErrorParser;
import app.images.ImageConfig;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

public class CartAdapter extends RecyclerView.Adapter {
    public FragmentActivity activity;
    public CartBackend cart;
    /**
     * Passed unchanged to ErrorParser.bindQuantity for each bound row; this class never reads it
     * itself.
     */
    public HashMap<Long, Integer> positionMap = new HashMap<>();

    public QuantityPickerDialog.PickerListener checkoutListener;
    public CartHelper itemActions;
    /**
     * One removal-confirmation dialog, built once in the constructor and shared by every row that
     * gets bound.
     */
    public AlertDialog dialog;

    public CartAdapter(FragmentActivity activity, CartBackend cart, QuantityPickerDialog.PickerListener listener, CartHelper itemActions) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(R.string.remove_wine_question_mark);
        this.dialog = dialogBuilder.create();

        this.activity = activity;
        this.cart = cart;
        this.checkoutListener = listener;
        this.itemActions = itemActions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_binder, parent, false);
        return new CartItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CartItemViewHolder cartItemHolder = (CartItemViewHolder) holder;
        // counter is the index among valid items only; for items [valid, invalid, valid], position
        // 1 binds the third item.
        int counter = 0;
        if (cart.items != null)
            for (final CartItemBackend item : cart.items) {

                if (item.valid) {
                    if (counter == position) {
                        // position == 0 marks the first row, and getItemCount() gives the row
                        // total.
                        ErrorParser.bindCartItem(activity, activity.getSupportFragmentManager(), dialog, checkoutListener, itemActions, cart, item, cartItemHolder, position == 0, ImageConfig.DEFAULT, getItemCount(), false);
                        ErrorParser.bindQuantity(activity, cartItemHolder, item, positionMap, new CartChangeNotifier(this));
                        return; // found
                    }
                    counter++;
                }
            }
        // Reached when position is not below the number of valid items, which includes a null item
        // list.
        throw new RuntimeException("next valid cart item was not found");

    }

    @Override
    public int getItemCount() {
        // Uses the same valid-only filter as onBindViewHolder; the two must stay in step or
        // binding throws.
        int count = 0;
        if (cart.items != null) {
            for (CartItemBackend item : cart.items) {
                if (item.valid) {
                    count++;
                }
            }
        }
        return count;
    }
}
