/*
 * Shows one summary row for a cart, with the merchant logo and name, price rows through
 * CartSummaryHelper, the bottle total, a count of bottles just added and a link to all carts.
 * createViewHolder inflates the row, creates and sets up summaryHelper on it and attaches click
 * handlers. bindViewHolder then fills the row from the current cart, so createViewHolder must run
 * before any bind. setCart replaces the cart and calls refresh, and load2 always reports success.
 */
package app.market.section.panels;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;
import com.soltator.android.models.Band;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.location.CartItemViewHolder;
import app.location.CartManager;
import app.location.CartSummaryHelper;
import app.location.PriceViews;
import app.market.sections.AbstractBand;
import app.shoppingcart.BandCallback;
import app.user.UserState;

import java.util.List;

public class CartSummarySection extends AbstractBand {

    public final FragmentActivity activity4;
    public CartBackend cart;
    /**
     * Created in createViewHolder for the most recently inflated row, and null until then.
     */
    public CartSummaryHelper summaryHelper;

    public CartSummarySection(h.x.a.a bandContext, FragmentActivity activity, CartBackend cart) {
        super(bandContext);
        this.activity4 = activity;
        this.cart = cart;
    }

    public static class CartSummaryViewHolder extends CartItemViewHolder {
        public final TextView showAllCartsButton;
        public final TextView bottlesAddedView;
        public final TextView bottlesTotalView;
        public final View merchantContainer;
        public final ImageView merchantLogo;
        public final TextView merchantName;

        public CartSummaryViewHolder(View itemView) {
            super(itemView);

            bottlesAddedView = (TextView) itemView.findViewById(R.id.bottles_added_to_cart);
            merchantContainer = itemView.findViewById(R.id.merchant_container);
            merchantLogo = (ImageView) itemView.findViewById(R.id.merchant_logo);
            merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
            bottlesTotalView = (TextView) itemView.findViewById(R.id.bottles_total);
            showAllCartsButton = (TextView) itemView.findViewById(R.id.show_all_carts);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartSummaryViewHolder binder = (CartSummaryViewHolder) holder;

        // Fills the summary from the cart, then hides the extra view for this band.
        summaryHelper.bind(cart, false);
        summaryHelper.extraView.setVisibility(View.GONE);
        // With flag premium_vc_no_shipping at 1 and the user not premium, shipping rows are hidden.
        // The subtotal then shows only for more than one item with a known amount.
        if (!UserState.isPremium() && RemoteConfigManager.getInstance().getLong(RemoteFlag.premium_vc_no_shipping) == 1) {
            summaryHelper.shippingRow.setVisibility(View.GONE);
            summaryHelper.shippingInfo.setVisibility(View.GONE);
            summaryHelper.subtotalRow.setVisibility(View.GONE);

            // When shown, the subtotal label switches to the overview wording and the value is
            // formatted with zeroes in the cart currency and the app locale.
            if (cart.items.size() > 1 && cart.subtotal_amount != null) {
                summaryHelper.subtotalRow.setVisibility(View.VISIBLE);
                summaryHelper.subtotalLabel.setText(R.string.shopping_carts_overview_subtotal);
                summaryHelper.subtotalValue.setText
                        (TextUtils.avgPriceFormatterWithZeroes(cart.subtotal_amount.doubleValue(),
                                cart.currency, MainApplication.locale));
                summaryHelper.subtotalValue.requestLayout();
            }
        }

        // INVISIBLE rather than GONE keeps the label's space when no bottles were added.
        binder.bottlesAddedView.setVisibility(View.INVISIBLE);
        // Read from the hosting activity's intent extra ARG_BOTTLE_ADDED_TO_CART; a missing intent
        // or extra gives 0 and the label stays hidden, while 3 shows the plural text for 3
        // bottles.
        int numBottlesAdded = activity4.getIntent() != null ? activity4.getIntent().getIntExtra("ARG_BOTTLE_ADDED_TO_CART", 0) : 0;

        if (numBottlesAdded > 0) {
            binder.bottlesAddedView.setVisibility(View.VISIBLE);
            binder.bottlesAddedView.setText(activity4.getResources().getQuantityString(R.plurals.bottles_added_to_cart, numBottlesAdded, numBottlesAdded));
        }

        binder.showAllCartsButton.setVisibility(View.GONE);
        // The show-all-carts button appears only when CartManager.count() is above 1.
        if (CartManager.count() > 1) {
            binder.showAllCartsButton.setVisibility(View.VISIBLE);
        }

        // Logo and name are reset first, since the holder may be recycled from another cart.
        binder.merchantLogo.setImageResource(R.drawable.thumbnail_placeholder_square);
        binder.merchantName.setText(null);
        MerchantBackend merchantBackend = cart.merchant;

        // A missing or hidden merchant leaves the placeholder logo and no name.
        if (merchantBackend != null && !merchantBackend.hidden) {
            WineImageBackend image = merchantBackend.image;
            // The logo loads only when the medium square variation exists; it is cropped to fit
            // and transformed by the PriceViews transformations.
            if (image != null && image.variations != null && image.variations.medium_square != null) {
                com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.get().load(cart.merchant.image.variations.medium_square);
                imageRequest.placeholder(R.drawable.thumbnail_placeholder_square);
                imageRequest.error(R.drawable.thumbnail_placeholder_square);
                imageRequest.noFade();
                imageRequest.fit();
                imageRequest.centerCrop();

                List<com.squareup.picasso.Transformation> transformations = PriceViews.getTransformations();
                imageRequest.transform(transformations);
                imageRequest.into(binder.merchantLogo, null);
            }

            if (!android.text.TextUtils.isEmpty(cart.merchant.getName())) {
                binder.merchantName.setText(cart.merchant.getName());
            }
        }

        // Uses total_bottle_count both to choose the plural form and as the displayed number.
        binder.bottlesTotalView.setText(activity4.getResources().getQuantityString(R.plurals.shopping_carts_overview_bottles_plural, cart.total_bottle_count, cart.total_bottle_count));
    }

    public void setCart(CartBackend cart) {
        this.cart = cart;
        refresh();

    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cart_summary_binder, parent, false);

        summaryHelper = new CartSummaryHelper(activity4, view);

        summaryHelper.setup(true);

        CartSummaryViewHolder viewHolder = new CartSummaryViewHolder(view);
        // Opens ShoppingCartActivity with no extras.
        viewHolder.showAllCartsButton.setOnClickListener(view1 -> {
            activity4.startActivity(new Intent(activity4, ShoppingCartActivity.class));
        });

        // Reads cart.merchant at click time, so a cart set later by setCart is used; a missing or
        // hidden merchant makes the click do nothing.
        viewHolder.merchantContainer.setOnClickListener(view1 -> {
            MerchantBackend merchantBackend = cart.merchant;

            if (merchantBackend != null && !merchantBackend.hidden) {
                Intent intent = new Intent();

                // StorefrontActivity is addressed by class name in this app's package, with the
                // cart's merchant_id as the merchant_id extra.
                intent.setClassName(CoreApplication.instance.getPackageName(),
                        "com.android.vivino.activities.StorefrontActivity");
                intent.putExtra("merchant_id", cart.merchant_id);
                activity4.startActivity(intent);
            }
        });

        return viewHolder;
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;
        showSuccess();
    }
}
