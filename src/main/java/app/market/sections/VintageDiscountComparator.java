/*
 * Orders vintages by two maps keyed by vintage id. Discounted vintages come first, sorted by
 * larger discount percent and then by lower price. The rest are sorted newest first by
 * user-vintage created_at. Each compared vintage needs an entry in priceAvailabilities, and each
 * pair without discounts needs entries in userVintages.
 */
package app.market.sections;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;

import java.util.Comparator;
import java.util.Map;

/**
 * comparator for vintages which compares vintages with a discount; if no vintage is discounted, compares vintages by bottle added date
 */
public final class VintageDiscountComparator implements Comparator<Vintage> {
    public final Map<Long, UserVintage> userVintages;
    public final Map<Long, PriceAvailabilityBackend> priceAvailabilities;

    public VintageDiscountComparator(Map<Long, UserVintage> userVintages,
                                     Map<Long, PriceAvailabilityBackend> priceAvailabilities) {
        this.userVintages = userVintages;
        this.priceAvailabilities = priceAvailabilities;
    }

    public final float getPrice(Vintage vintage) {
        // A missing price counts as 0.
        return priceAvailabilities.get(vintage.getId()).price != null ? priceAvailabilities.get(vintage.getId()).price.amount : 0f;
    }

    public final int getDiscountPercent(Vintage vintage) {
        // Only called when hasDiscount is true; a price discounted from 20.00 to 15.00 gives a
        // discount of 5 and round(5 / 20 * 100) = 25.
        final PriceAvailabilityResponse.Price price = priceAvailabilities.get(vintage.getId()).price;
        final float discount = price.discounted_from - price.amount;
        return Math.round(discount / price.discounted_from * 100f);
    }

    public final boolean hasDiscount(Vintage vintage) {
        // A discount exists when discounted_from is above 0, whatever the amount.
        return priceAvailabilities.get(vintage.getId()).price != null && priceAvailabilities.get(vintage.getId()).price.discounted_from > 0f;
    }

    @Override
    public int compare(Vintage vintage1, Vintage vintage2) {
        if (hasDiscount(vintage1) && hasDiscount(vintage2)) {
            if (getDiscountPercent(vintage1) == getDiscountPercent(vintage2)) {
                return Float.compare(getPrice(vintage1), getPrice(vintage2));
            } else {
                // The arguments are swapped so the larger percent sorts first: 30 before 25.
                return Float.compare(getDiscountPercent(vintage2), getDiscountPercent(vintage1));
            }
        } else if (hasDiscount(vintage1)) {
            return -1;
        } else if (hasDiscount(vintage2)) {
            return 1;
        } else {
            // vintage2 is compared to vintage1, so later created_at dates sort first.
            return userVintages.get(vintage2.getId()).getCreated_at().compareTo(userVintages.get(vintage1.getId()).getCreated_at());
        }

    }

}
