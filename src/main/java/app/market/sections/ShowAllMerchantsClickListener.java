/*
 * Handles the merchants band's "show all" button: logs the action with the band's position, then
 * opens AllMerchantsActivity from the band's activity. MerchantsAdapter attaches it only when more
 * than five merchants are stored.
 */
package app.market.sections;

import android.content.Intent;
import android.view.View;

import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.activities.AllMerchantsActivity;

import app.analytics.MarketEvent;

public class ShowAllMerchantsClickListener implements View.OnClickListener {
    public final MerchantsAdapter section;

    public ShowAllMerchantsClickListener(MerchantsAdapter section) {

        this.section = section;
    }

    @Override
    public void onClick(View v) {
        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND
                , "Band type", "Recommended merchants"
                , "Action", "Show all merchants"
                , "Position of the band", section.position()
        );
        Intent intent = new Intent(section.activity9, AllMerchantsActivity.class);
        section.activity9.startActivity(intent);
    }
}
