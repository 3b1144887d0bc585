/*
 * Decides for each card whether its buy button shows, and wires a tap to the quantity picker.
 * setupBuyButton reads the Vintage from the button's tag and walks to its market price. It then
 * either hides the button and clears its listener, or shows it and installs a listener that builds
 * a CheckoutPrice when tapped. The activity supplies the fragment manager, and listId is passed on
 * to the picker.
 */
package app.buy;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.CheckoutPrice;

import java.util.Currency;

import app.analytics.EventCountProvider;
import app.filter.ui.QuantityPickerDialog;
import app.location.ActivityStore;
import app.location.FeedSource;
import soltator.web.app.R;

/**
 * Shows a card's buy button when the vintage stored in its tag R.id.vintage_id has a market price
 * the app sells; a tap opens the quantity picker (the start of checkout) for that price.
 */
public class BuyButtonHandler {
    public final FragmentActivity activity;
    public final Long listId;

    public BuyButtonHandler(FragmentActivity activity, Long listId) {
        this.activity = activity;
        this.listId = listId;
    }

    public void setupBuyButton(View button, EventCountProvider.BuyButtonSource source, boolean showPrice, FeedSource listType) {
        Vintage vintage = (Vintage) button.getTag(R.id.vintage_id);
        PriceAvailability availability = vintage == null ? null : vintage.getPriceAvailability();
        MarketPrice price = availability == null ? null : availability.getMarketPrice();
        // Hidden when the vintage, its availability or its price is missing, the price has no
        // amount, or its type is not in ActivityStore.buyableTypes.
        if (price == null || price.getAmount() == null || !ActivityStore.buyableTypes.contains(price.getType())) {
            button.setVisibility(View.GONE);
            // Without this, a button set up earlier for a priced vintage would keep that old
            // listener.
            button.setOnClickListener(null);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            CheckoutPrice checkoutPrice = new CheckoutPrice();
            checkoutPrice.id = price.getId();
            checkoutPrice.amount = price.getAmount();
            // A null currency code leaves the currency null. Currency.getInstance throws for a
            // code that is not ISO 4217.
            checkoutPrice.currency = availability.getCurrency() == null ? null : Currency.getInstance(availability.getCurrency());
            // The vintage id fills both vintage arguments, and the source goes as its enum name.
            QuantityPickerDialog.newInstance(checkoutPrice, vintage.getId(), vintage.getId(), listId, source.name(), listType)
                    .show(activity.getSupportFragmentManager(), QuantityPickerDialog.class.getSimpleName());
        });
    }
}
