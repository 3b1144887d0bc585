/*
 * Renders a single cart row offering ice packs: a price label derived from the cart's ice-pack
 * support value, and a switch mirroring cart.ice_pack. Toggling the switch only forwards the new
 * state to the BandCarousel handler. The cart is replaced from outside through updateCart, which
 * rebinds via refresh. load2 has nothing to fetch and reports success at once.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.IcePacksBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;
import app.market.sections.AbstractBand;
import core.location.BandCarousel;
import core.location.BandViewHolder;

public class IcePackBand extends AbstractBand {

    public CartBackend cart;
    public BandCarousel iceCheckedHandler;

    public static class IcePackViewHolder extends BandViewHolder {

        public final TextView iceAmount;
        public final SwitchCompat iceSwitch;

        public IcePackViewHolder(final View row) {
            super(row);

            iceAmount = (TextView) row.findViewById(R.id.ice_pack_amount);
            iceSwitch = (SwitchCompat) row.findViewById(R.id.ice_pack_switch_compat);
        }
    }

    public IcePackBand(h.x.a.a context, CartBackend cart, BandCarousel iceCheckedHandler) {
        super(context);

        this.cart = cart;
        this.iceCheckedHandler = iceCheckedHandler;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh, int position) {
        IcePackViewHolder holder = (IcePackViewHolder) vh;

        // Rows are recycled, so the label is cleared first. It stays blank for other support
        // values and for PAID with a null or non-positive amount.
        holder.iceAmount.setText("" );
        if( IcePacksBackend.Support.FREE.equals(cart.getIcePackSupportValue()) ){
            holder.iceAmount.setText(R.string.free);

        }else if( IcePacksBackend.Support.PAID.equals(cart.getIcePackSupportValue()) ) {
            if( cart.ice_pack_option_amount != null && cart.ice_pack_option_amount.doubleValue() > 0) {
                String text = TextUtils.avgPriceFormatterWithZeroes(
                        cart.ice_pack_option_amount.doubleValue(),
                        cart.currency,
                        MainApplication.locale
                );

                // A PAID amount above zero, e.g. 2.5, is shown as "+ " followed by the formatter's
                // text for 2.5 in the cart currency and app locale.
                text = new StringBuilder("+ ").append(text).toString();
                holder.iceAmount.setText(text);
            }
        }

        // The listener is detached before setChecked, because CompoundButton calls its listener on
        // a state change. Otherwise the handler would receive the cart's own value back as if the
        // user had toggled it.
        holder.iceSwitch.setOnCheckedChangeListener(null);
        holder.iceSwitch.setChecked(cart.ice_pack);
        holder.iceSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            iceCheckedHandler.onIcePackChecked(checked);
        });
    }

    public void updateCart(CartBackend cart) {
        this.cart = cart;
        refresh();
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ship_with_ice_pack, parent, false);

        return new IcePackViewHolder(view);
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;

        showSuccess();
    }
}
