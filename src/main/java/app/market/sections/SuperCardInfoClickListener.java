/*
 * Holds the super card adapter, the offer's price availability and its checkout price, and reads
 * all three only when clicked.
 */
package app.market.sections;

import android.view.View;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;

import app.filter.ui.QuantityPickerDialog;
import app.location.FeedSource;

/**
 * Opens a quantity picker for the card's vintage at the card's checkout price on the band's
 * fragment manager.
 */
public class SuperCardInfoClickListener implements View.OnClickListener {
    public final BandsAdapter.SuperCardAdapter holder;
    public final PriceAvailabilityBackend priceAvailability;
    public final CheckoutPrice checkoutPrice;

    public SuperCardInfoClickListener(BandsAdapter.SuperCardAdapter holder, PriceAvailabilityBackend priceAvailability, CheckoutPrice checkoutPrice) {
        this.holder = holder;
        this.priceAvailability = priceAvailability;
        this.checkoutPrice = checkoutPrice;
    }

    @Override
    public void onClick(View v) {
        // The vintage id from the price availability is passed as both id arguments, with null as
        // the fourth and the today-super-card feed source as text.
        long wineId = priceAvailability.vintage.id;
        QuantityPickerDialog dialog = QuantityPickerDialog.newInstance(checkoutPrice, wineId, wineId, null, FeedSource.MARKET_TODAY_SUPER_CARD.toString());
        // The dialog is shown on the band's host, using the dialog's own tag.
        dialog.show(holder.band.host, dialog.getTag());
    }
}
