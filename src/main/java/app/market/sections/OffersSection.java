/*
 * Band whose offer display is handled by an OffersHelper created with the tag
 * "Offer-subscribe-shop". load2 asks the helper whether to show an offer at this band's position
 * and reports success or error. onCreateViewHolder calls the listener's onPrepare before the
 * helper builds the holder, and binding hands that holder back to the helper.
 */
package app.market.sections;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.models.Band;

import app.location.OffersHelper;
import app.shoppingcart.BandCallback;

import java.io.IOException;

public class OffersSection extends AbstractBand {
    
    /**
     * The helper creates and binds the holder; the section only casts the holder and forwards it.
     */
    public final OffersHelper adapter3;
    public final OffersListener listener;

    public interface OffersListener {
        void onPrepare();
    }

    /** The listener as the market tab writes it: collapseAllowed runs where onPrepare would. */
    public interface Callback extends OffersListener {
        /**
         * Implementers supply only this method; the default onPrepare forwards to it.
         */
        void collapseAllowed();

        @Override
        default void onPrepare() {
            collapseAllowed();
        }
    }

    public OffersSection(h.x.a.a bandContext, FragmentActivity activity, OffersListener listener) {

        super(bandContext);

        this.activity = activity;

        this.listener = listener;

        adapter3 = new OffersHelper("Offer-subscribe-shop", null, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        OffersHelper.OfferViewHolder holder = (OffersHelper.OfferViewHolder) holder2;
        adapter3.bindViewHolder(holder);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.offers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) { 
        // onPrepare fires once per holder creation, not on each bind, and always before the holder
        // exists.
        listener.onPrepare();
        return adapter3.createViewHolder(parent);
    }

    @Override
    public synchronized void load2(BandCallback isAvailableCallback) throws IOException { 

        canceled = false;
        callback = isAvailableCallback;

        // The helper decides from this band's position alone whether an offer is shown.
        boolean hasOffer = adapter3.shouldShow(position());

        if (hasOffer) {
            showSuccess();
        } else { 
            showError();
        }
    }
}
