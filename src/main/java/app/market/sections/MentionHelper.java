/*
 * Figures band whose load only logs a MARKET_SHOW_BAND event with its position and then reports
 * loaded at once. show2 and hide toggle visible, which makes getItemCount 1 or 0. cancel does
 * nothing, and release frees the figures held by FiguresBand.
 */
package app.market.sections;

import com.soltator.android.CoreApplication;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.figures.bands.FiguresBand;
import app.figures.callouts.Callouts;
import app.figures.items.FigureItem;
import app.shoppingcart.BandCallback;

import java.util.List;

public class MentionHelper extends FiguresBand implements BandController {

    /**
     * Starts true, so the band shows one item until hide is called.
     */
    public boolean visible = true;

    public MentionHelper(h.x.a.a bandContext, List<FigureItem> figuresList, Callouts.Subscriber calloutSubscriber) {
        super(bandContext, figuresList, calloutSubscriber, null);
    }

    @Override
    public synchronized void load2(BandCallback callback) {
        MarketEvent.AnalyticsEvent analyticsEvent = MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND;
        CoreApplication.instance.onTaskEvent(analyticsEvent,
                "Band type", "Popular we searches",
                "Position of the band", BandPositions.positionOf(this, 0));

        // Reported loaded without fetching anything; the figures come in through the constructor.
        callback.onLoaded();
    }

    @Override
    public int getItemCount() {
        return visible ? 1 : 0;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public void show2() {
        visible = true;
    }

    @Override
    public void hide() {
        visible = false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void release() {
        FigureItem.releaseAll(figures);
    }
}
