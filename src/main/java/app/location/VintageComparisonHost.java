/*
 * Supplies comparison rows with the selected vintage id and Long-keyed merchant prices.
 */
package app.location;

import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;

import java.util.Map;

public interface VintageComparisonHost {
    long getSelectedVintageId();
    Map<Long, MerchantCheckoutPricesAndAvailability> getMerchantPrices();
}
