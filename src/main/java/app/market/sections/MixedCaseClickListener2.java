/*
 * Opens the mixed case screen from the mixed-cases band, with repeated taps filtered by the
 * debounced base class. On a click it logs an "Open" band action carrying the case's style,
 * merchant, price, rating and free-shipping values, then starts MixedCaseActivity with the case
 * attached.
 */
package app.market.sections;

import android.content.Intent;
import android.view.View;

import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.activities.MixedCaseActivity;

import app.DebouncedClickListener;
import app.analytics.MarketEvent;

public class MixedCaseClickListener2 extends DebouncedClickListener {
    public final MixedCasesSection section;

    public MixedCaseClickListener2(MixedCasesSection section) {
        super();
        this.section = section;
    }

    @Override
    public void onDebouncedClick(View v) {
        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND
                , "Band type", "Mixed case"
                , "Action", "Open"
                , "style_id", section.randomStyleId
                , "merchant_id", section.mixedCase.merchantId
                , "total_price", section.mixedCase.totalPrice
                , "average_rating", section.mixedCase.averageRating
                , "qualify_free_shipping", section.mixedCase.qualifyFreeShipping
        );
        Intent intent = new Intent(section.activity12, MixedCaseActivity.class);
        // The whole mixedCase object goes under "mixed_case", so its type has to be storable as an
        // Intent extra.
        intent.putExtra("mixed_case", section.mixedCase);
        section.activity12.startActivity(intent);
    }
}
