/*
 * Click handler for the last card's button: it posts an IntId(1) event on the default EventBus and
 * logs a "Show me" action with the section's position at the moment of the click.
 */
package app.market.sections;

import android.view.View;

import com.soltator.android.CoreApplication;

import app.model.ids.IntId;
import app.analytics.MarketEvent;

public class MarketSearchClickListener implements View.OnClickListener {

    public final LastCardSection section;

    public MarketSearchClickListener(LastCardSection section) {
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntId(1));
        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "WE search", "Action", "Show me", "Position of the band", section.position());
    }
}
