/*
 * Lists a cart's items followed by extra vintages from vintageIds, as the rows of one band.
 * Positions below the cart item count map through getCartItem, which orders valid items before
 * invalid ones. Later positions index into vintageIds and load each vintage from the local
 * database. Cart rows are bound by ErrorParser helpers, while vintage rows are filled here with
 * name, year, image and a remove action. All rows share the remove dialog built in the constructor
 * and the quantityByVintage map, and setCart swaps the cart and calls refresh.
 */
package app.market.section.panels;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.images.ImageConfig;
import app.location.CartHelper;
import app.location.CartItemViewHolder;
import app.location.ItemAction;
import app.location.VintageClickListener;
import app.location.VintageHelper;
import app.market.sections.AbstractBand;
import app.shoppingcart.BandCallback;

import java.util.HashMap;
import java.util.List;

public class CartItemsSection extends AbstractBand {

    public final FragmentActivity activity3;
    /**
     * Map keyed by vintage id that every row's bindQuantity call receives, for cart rows and
     * vintage rows alike.
     */
    public HashMap<Long, Integer> quantityByVintage = new HashMap<>();
    /**
     * One confirmation dialog, created in the constructor with the remove question and reused for
     * every row.
     */
    public androidx.appcompat.app.AlertDialog removeDialog;
    public final ItemAction itemAction;
    public CartHelper cartHelper;
    public QuantityPickerDialog.PickerListener listener;
    public androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Extra vintage ids shown after the cart items; when null, only cart items are counted.
     */
    public List<Long> vintageIds;
    public CartBackend cart;

    public CartItemsSection(h.x.a.a bandContext, FragmentActivity activity, CartBackend cart, androidx.fragment.app.FragmentManager fragmentManager, CartHelper cartHelper, QuantityPickerDialog.PickerListener listener, List<Long> vintageIds, ItemAction itemAction) {
        super(bandContext);
        this.activity3 = activity;
        this.cart = cart;
        this.fragmentManager = fragmentManager;
        this.cartHelper = cartHelper;
        this.listener = listener;
        this.vintageIds = vintageIds;
        this.itemAction = itemAction;

        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity3);

        mBuilder.setMessage(R.string.remove_wine_question_mark);
        removeDialog = mBuilder.create();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartItemViewHolder binder = (CartItemViewHolder) holder;

        // True only at the position equal to the number of valid items, which is the first row
        // after them: with 2 valid items, position 2.
        final boolean isLastItem = isLastValid(position);
        final CartItemBackend cartItem = getCartItem(position);

        // A null cart item means the position lies past the cart items; with 3 items, position 3
        // gives vintageIds index 3 - (3 - 1) - 1 = 0 and position 4 gives index 1.
        if (cartItem != null) {
            app.common.ErrorParser.bindCartItem(activity3, fragmentManager, removeDialog, listener, cartHelper, cart, cartItem, binder, position == 0, ImageConfig.thumbnailTransformation, countValidItems(), isLastItem);
            app.common.ErrorParser.bindQuantity(activity3, binder, cartItem, quantityByVintage, new CartItemRemovedCallback(this, position));

        } else {
            // positions after the cart items show the extra vintages
            final Long vintageId = vintageIds.get(position - (cart.items.size() - 1) - 1);
            // If no vintage is stored for the id, nothing in the row is rebound.
            final Vintage vintage = DatabaseHelper.getVintageDao().load(vintageId);

            if (vintage != null) {
                // The unavailable label shows only on the first row after the valid items.
                binder.unavailableLabel.setVisibility(View.GONE);
                if (isLastItem) {
                    binder.unavailableLabel.setText(R.string.unavailable_from_merchant);
                    binder.unavailableLabel.setVisibility(View.VISIBLE);
                }
                // Texts are cleared first because a recycled holder may still carry a previous
                // row's values.
                binder.wineryName.setText(null);
                binder.wineName.setText(null);
                binder.infoText.setText(null);
                binder.subtitleText.setText(null);
                binder.discountText.setText(null);
                binder.noteText.setText(null);
                binder.contentView.setVisibility(View.VISIBLE);
                long id = vintage.getId();
                // Binds the remove action with this row's vintage id and the shared dialog.
                app.common.ErrorParser.bindRemove(activity3, null, removeDialog, binder, null, null, id, itemAction);
                if (VintageHelper.getVintageImageUri(vintage) != null) {
                    com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.get().load(VintageHelper.getVintageImageUri(vintage));
                    imageRequest.transform(ImageConfig.thumbnailTransformation);
                    imageRequest.fit();
                    imageRequest.placeholder(R.drawable.thumbnail_placeholder);
                    imageRequest.error(R.drawable.thumbnail_placeholder);
                    imageRequest.into(binder.thumbnailView, null);
                } else {
                    // With no image URI, any pending load for the recycled view is cancelled so it
                    // cannot replace the placeholder.
                    com.squareup.picasso.Picasso.get().cancelRequest(binder.thumbnailView);
                    binder.thumbnailView.setImageResource(R.drawable.thumbnail_placeholder);
                }
                if (vintage.getLocal_wine() != null) {
                    if (vintage.getLocal_wine().getLocal_winery() != null) {
                        binder.wineryName.setText(vintage.getLocal_wine().getLocal_winery().getName());
                    }
                    if (!TextUtils.isEmpty(vintage.getLocal_wine().getName())) {
                        binder.wineName.setText(vintage.getLocal_wine().getName());
                        String year = vintage.getYear();
                        // The year is appended after the name: "U.V." adds nothing, "N.V." adds
                        // the localized n_v string, and any other value such as 2015 gives "Name
                        // 2015".
                        if (!"U.V.".equalsIgnoreCase(year)) {
                            if ("N.V.".equalsIgnoreCase(year)) {
                                binder.wineName.append(new StringBuilder(" ")
                                        .append(activity3.getString(R.string.n_v)).toString());
                            } else {
                                binder.wineName.append(" " + year);
                            }
                        }
                    }
                }
                // Vintage rows hide the cart controls, note, subtitle and discount, and show the
                // action and footer views instead.
                binder.controlsView.setVisibility(View.GONE);
                binder.noteText.setVisibility(View.GONE);
                binder.actionView.setVisibility(View.VISIBLE);
                binder.subtitleText.setVisibility(View.GONE);
                binder.discountText.setVisibility(View.GONE);
                binder.footerView.setVisibility(View.VISIBLE);
                binder.container.setOnClickListener(new VintageClickListener(activity3, vintage));
                app.common.ErrorParser.bindQuantity(activity3, binder, vintage, quantityByVintage, new CartItemChangedCallback(this, position));
            }
        }

    }

    public void setCart(CartBackend cart) {
        this.cart = cart;
        refresh();
    }

    public final boolean isLastValid(int position) {
        return position == countValidItems();
    }

    @Override
    public int visibleCount() {
        // A null cart.items gives 0 rows regardless of vintageIds; otherwise the count is cart
        // items plus extra vintages, so 3 items and 2 ids give 5.
        final int cartItemCount = cart.items != null ? cart.items.size() : 0;
        return cart.items != null ? (vintageIds != null ? cartItemCount + vintageIds.size() : cart.items.size()) : 0;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;

        // An empty band reports an error instead of success.
        if (visibleCount() == 0) {
            showError();
        } else {
            showSuccess();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cart_item_binder, parent, false);

        return new CartItemViewHolder(view);
    }

    /**
     * Expects cart.items to be non-null, unlike visibleCount and getCartItem.
     */
    public final int countValidItems() {
        int count = 0;
        for (CartItemBackend itemBackend : cart.items) {
            if (itemBackend.valid) {
                count++;
            }
        }
        return count;
    }

    // valid items come first, followed by the invalid ones
    private CartItemBackend getCartItem(int position) {
        CartItemBackend cartItem = null;
        int realPosition = 0;
        if (cart.items != null) {
            for (CartItemBackend c : cart.items) {
                if (c.valid) {
                    if (realPosition == position) {
                        cartItem = c;
                        break;
                    } else {
                        realPosition++;
                    }
                }
            }

            // The second pass runs only when position is past all valid items, and it counts
            // invalid ones by continuing realPosition: with 2 valid items, position 2 is the first
            // invalid item.
            if (cartItem == null) {
                for (CartItemBackend c : cart.items) {
                    if (!c.valid) {
                        if (realPosition == position) {
                            cartItem = c;
                            break;
                        } else {
                            realPosition++;
                        }
                    }
                }
            }
        }
        // Null when position is past every cart item or cart.items is null.
        return cartItem;
    }
}
