/*
 * Shows at most one discount badge in a price container: an offer badge or a price-agent badge,
 * chosen by the price's availability type and labelled with the rounded percentage off.
 * applyAvailability and applyPrice pull amount, original price and type out of their models and
 * pass them to applyDiscount. applyDiscount looks up both badges through findBadges, hides both,
 * then shows one only when the discount is at least 6 percent.
 */
package app.location;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.soltator.android.R;

public class PriceBadges {

    /**
     * Nothing changes when there is no market price, so badges from an earlier bind stay as they
     * were.
     */
    public static void applyAvailability(PriceAvailability availability, ViewGroup container) {
        if (availability != null && availability.getMarketPrice() != null) {
            applyDiscount(availability.getMarketPrice().getAmount(),
                    availability.getMarketPrice().getDiscounted_from(), availability.getMarketPrice().getType(), container);
        }
    }

    public static void applyPrice(PriceAvailabilityResponse.Price price, ViewGroup container) {
        if (price != null)
            applyDiscount(price.amount, price.discounted_from, price.type, container);
    }

    public static void applyDiscount(Float amount, Float discountedFrom, PriceAvailabilityType type, ViewGroup container) {
        BadgePair badgePair = findBadges(container);
        OfferBadge offer = badgePair.offer;
        PriceAgentBadge priceAgent = badgePair.priceAgent;

        // Both badges are hidden first so a reused container never keeps a stale badge.
        offer.setBadgeVisibility(View.GONE);
        priceAgent.setBadgeVisibility(View.GONE);
        // A positive original price above the current amount is required, which also rules out
        // dividing by zero.
        if (amount != null && discountedFrom != null && discountedFrom > 0 && discountedFrom > amount) {
            // Example: 20.0 down to 17.0 gives 3 / 20 * 100 = 15, shown as 15%; 20.0 down to 18.9
            // gives 5.5, which rounds to 6 and still shows.
            int discount_pct = Math.round((discountedFrom - amount) / discountedFrom * 100f);
            if (isSignificantDiscount(discount_pct)) {
                String percentage = offer.offerBadge.getContext().getString(R.string.x_percent, discount_pct);
                // Any type other than xdo or vc leaves both badges hidden.
                if (PriceAvailabilityType.xdo.equals(type)) {
                    offer.setBadgeVisibility(View.VISIBLE);
                    offer.offerPercentage.setText(percentage);
                } else if (PriceAvailabilityType.vc.equals(type)) {

                    priceAgent.setBadgeVisibility(View.VISIBLE);
                    priceAgent.text.setText(percentage);
                }
            }
        }
    }

    /**
     * Views are looked up on every call; all five ids must exist in the container, or
     * setBadgeVisibility fails on a null view.
     */
    public static BadgePair findBadges(ViewGroup container) {
        View priceAgentBadge = container.findViewById(R.id.price_agent_badge);
        TextView priceAgentText = (TextView) container.findViewById(R.id.price_agent_badge_text);
        View offerBadge = container.findViewById(R.id.offer_badge);
        View offerSave = container.findViewById(R.id.offer_save);
        TextView offerPercentage = (TextView) container.findViewById(R.id.offer_percentage);
        return new PriceBadges.BadgePair(new PriceBadges.OfferBadge(offerBadge, offerSave, offerPercentage), new PriceBadges.PriceAgentBadge(priceAgentBadge, priceAgentText));
    }

    public static void hideBadges(ViewGroup container) {
        BadgePair b = findBadges(container);
        b.offer.setBadgeVisibility(View.GONE);
        b.priceAgent.setBadgeVisibility(View.GONE);
    }

    public static class BadgePair {
        public OfferBadge offer;
        public PriceAgentBadge priceAgent;

        public BadgePair(OfferBadge offer, PriceAgentBadge priceAgent) {
            this.offer = offer;
            this.priceAgent = priceAgent;
        }
    }

    public static class PriceAgentBadge {
        public View badge;
        public TextView text;

        public PriceAgentBadge(View badge, TextView text) {
            this.badge = badge;
            this.text = text;
        }

        public void setBadgeVisibility(int visibility) {
            badge.setVisibility(visibility);
            text.setVisibility(visibility);
        }
    }

    public static class OfferBadge {
        public View offerBadge, offerSave;
        public TextView offerPercentage;

        public OfferBadge(View offerBadge, View offerSave, TextView offerPercentage) {
            this.offerBadge = offerBadge;
            this.offerSave = offerSave;
            this.offerPercentage = offerPercentage;
        }

        public void setBadgeVisibility(int visibility) {
            offerBadge.setVisibility(visibility);
            offerSave.setVisibility(visibility);
            offerPercentage.setVisibility(visibility);
        }
    }

    /**
     * Inclusive threshold: 6 percent shows a badge, 5 does not.
     */
    public static boolean isSignificantDiscount(int discount_pct) {
        return discount_pct >= 6;
    }
}
