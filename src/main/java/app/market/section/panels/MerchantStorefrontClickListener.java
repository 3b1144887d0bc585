/*
 * Click handler for the browse-more row: logs CART_BUTTON_BROWSER_MERCHANT, then starts
 * StorefrontActivity by class name with the merchant id of the section's cart.
 */
package app.market.section.panels;

import android.content.Intent;
import android.view.View;

import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;

public class MerchantStorefrontClickListener implements View.OnClickListener {

    public final BrowseMoreFromMerchantSection section;

    public MerchantStorefrontClickListener(BrowseMoreFromMerchantSection section) {
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        final MarketEvent.AnalyticsEvent analyticsEvent = MarketEvent.AnalyticsEvent.CART_BUTTON_BROWSER_MERCHANT;
        CoreApplication.instance.onTaskEvent(analyticsEvent);

        Intent intent = new Intent();
        intent.setClassName(CoreApplication.instance.getPackageName(),
                "com.android.vivino.activities.StorefrontActivity");
        // section.cart is read when clicked, so a later change to the section's cart field changes
        // the merchant that opens.
        intent.putExtra("merchant_id", section.cart.merchant_id);
        section.activity2.startActivity(intent);
    }
}
