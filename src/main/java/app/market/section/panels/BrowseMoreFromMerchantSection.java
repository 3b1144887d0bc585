/*
 * Shows a single "browse more from this merchant" row for a cart. createViewHolder inflates the
 * row and keeps its button in BrowseMoreViewHolder. bindViewHolder attaches a
 * MerchantStorefrontClickListener that opens the merchant's storefront. load2 always reports
 * success, since the row needs no data.
 */
package app.market.section.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.market.sections.AbstractBand;
import app.shoppingcart.BandCallback;

public class BrowseMoreFromMerchantSection extends AbstractBand {

    /**
     * Activity from which the click listener starts the storefront.
     */
    public final FragmentActivity activity2;
    /**
     * Read by MerchantStorefrontClickListener at click time to get the merchant id.
     */
    public CartBackend cart;

    public BrowseMoreFromMerchantSection(h.x.a.a bandContext, FragmentActivity activity, CartBackend cart) {
        super(bandContext);
        this.activity2 = activity;
        this.cart = cart;
    }

    public static class BrowseMoreViewHolder extends RecyclerView.ViewHolder {
        public final View browseMoreButton;

        public BrowseMoreViewHolder(View itemView) {
            super(itemView);

            browseMoreButton = itemView.findViewById(R.id.browse_more_from_this_merchant);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrowseMoreViewHolder binder = (BrowseMoreViewHolder) holder;

        // A new listener is set on each bind, replacing any listener left on a recycled view.
        binder.browseMoreButton.setOnClickListener(new MerchantStorefrontClickListener(this));
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;
        showSuccess();
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.browse_more_from_this_merchant_binder, parent, false);

        return new BrowseMoreViewHolder(view);
    }
}
