/*
 * Checks PriceViews.setPriceText, which spreads a formatted price over three TextViews (a symbol
 * before the amount, the amount, a symbol after it) according to the currency and
 * MainApplication.locale. Also checks PriceBadges.applyDiscount, which shows or hides badges in a
 * container by the size of the discount and by PriceAvailabilityType.
 */
package app.location;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.soltator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Currency;
import java.util.Locale;

import com.android.vivino.MainApplication;

/** Price text split around the currency symbol, and the discount badges' threshold. */
@RunWith(RobolectricTestRunner.class)
public class PriceHelpersTest {

    /**
     * Each call returns a new, empty TextView.
     */
    private static TextView text() {
        return new TextView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void priceTextPutsTheSymbolBesideTheAmount() {
        TextView prefix = text(), price = text(), suffix = text();
        PriceViews.setPriceText(prefix, price, suffix, 12.5f, "USD");
        assertEquals("$", prefix.getText().toString());
        // The amount always shows two decimals: 12.5 becomes "12.50".
        assertEquals("12.50", price.getText().toString());
        Locale locale = MainApplication.locale;
        // MainApplication.locale is a shared static. Restoring it in finally keeps the German
        // locale out of later tests even if the call throws.
        MainApplication.locale = Locale.GERMANY;
        try {
            PriceViews.setPriceText(prefix, price, suffix, 12.5f, "EUR");
        } finally {
            MainApplication.locale = locale;
        }
        // Under the German locale the euro symbol goes after the amount, leaving the prefix empty.
        assertEquals("", prefix.getText().toString());
        assertEquals("€", suffix.getText().toString());
        // The cast selects the Currency overload; a null currency leaves the suffix empty.
        PriceViews.setPriceText(prefix, price, suffix, 12.5f, (Currency) null);
        assertEquals("", suffix.getText().toString());
    }

    @Test
    public void aBadgeShowsOnlyFromSixPercentOffAndByPriceType() {
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        // Each id gets a view of the kind the test reads back: FrameLayouts for the two badges and
        // offer_save, TextViews for the badge text and the percentage.
        int[] ids = {R.id.price_agent_badge, R.id.price_agent_badge_text, R.id.offer_badge, R.id.offer_save, R.id.offer_percentage};
        for (int id : ids) {
            View v = id == R.id.price_agent_badge || id == R.id.offer_badge || id == R.id.offer_save
                    ? new FrameLayout(container.getContext()) : text();
            v.setId(id);
            container.addView(v);
        }
        // 45 against 60 is 15 off, which is 25% of 60. For xdo this shows "25%" in the offer badge
        // and hides the agent badge.
        PriceBadges.applyDiscount(45f, 60f, PriceAvailabilityType.xdo, container);
        assertEquals(View.VISIBLE, container.findViewById(R.id.offer_badge).getVisibility());
        assertEquals("25%", ((TextView) container.findViewById(R.id.offer_percentage)).getText().toString());
        assertEquals(View.GONE, container.findViewById(R.id.price_agent_badge).getVisibility());

        // The same discount with vc swaps the badges: the offer badge is hidden and the agent
        // badge shown.
        PriceBadges.applyDiscount(45f, 60f, PriceAvailabilityType.vc, container);
        assertEquals(View.GONE, container.findViewById(R.id.offer_badge).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.price_agent_badge).getVisibility());

        // 9.46 against 10 is 5.4% off, under the six percent the test name sets as the lower
        // bound, so the agent badge is hidden.
        PriceBadges.applyDiscount(9.46f, 10f, PriceAvailabilityType.vc, container);
        assertEquals(View.GONE, container.findViewById(R.id.price_agent_badge).getVisibility());
    }
}
