/*
 * Displays two optional text lines for a cart: its shipping message, and a "more wines from" line
 * naming the cart's merchant. Each line is hidden unless the cart supplies non-empty text, so a
 * row can show both, one or neither. load2 fetches nothing and reports success at once.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;
import app.market.sections.AbstractBand;

public class ShippingMessageBand extends AbstractBand {

    public CartBackend cart;

    public static class ShippingMessageViewHolder extends RecyclerView.ViewHolder {

        public final TextView shippingMessage;
        public final TextView moreWinesFromMerchant;

        public ShippingMessageViewHolder(final View row) {
            super(row);

            shippingMessage = (TextView) row.findViewById(R.id.shipping_message);
            moreWinesFromMerchant = (TextView) row.findViewById(R.id.more_wines_from_merchant);
        }
    }

    public ShippingMessageBand(h.x.a.a context, FragmentActivity activity, CartBackend cart) {
        super(context);

        this.activity = activity;
        this.cart = cart;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ShippingMessageViewHolder holder = (ShippingMessageViewHolder) vh;

        // Rows are recycled, so each line is hidden and emptied before it is bound again.
        // Otherwise a cart without a message would keep an earlier row's text.
        holder.shippingMessage.setVisibility(View.GONE);
        holder.shippingMessage.setText(null);

        // The message is shown only for a valid cart; an invalid cart hides it even when the text
        // is present.
        if( cart.valid && !android.text.TextUtils.isEmpty(cart.shipping_message)) {
            holder.shippingMessage.setText(cart.shipping_message);
            holder.shippingMessage.setVisibility(View.VISIBLE);
        }


        holder.moreWinesFromMerchant.setVisibility(View.GONE);
        holder.moreWinesFromMerchant.setText(null);

        if (cart.merchant != null && !android.text.TextUtils.isEmpty(cart.merchant.getName())) {
            // The merchant name fills the format argument of the more_wines_from_merchant string.
            holder.moreWinesFromMerchant.setText(activity.getString(R.string.more_wines_from_merchant, cart.merchant.getName()));
            holder.moreWinesFromMerchant.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_message_binder, parent, false);

        return new ShippingMessageViewHolder(view);
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;

        showSuccess();
    }
}
