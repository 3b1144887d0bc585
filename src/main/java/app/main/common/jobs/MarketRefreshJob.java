package app.main.common.jobs;

import com.birbit.android.jobqueue.Params;

import app.db.DatabaseHelper;
import app.jobs.SoltatorJob;
import app.jobs.events.MarketReloadEvent;

/**
 * Runs after the user's country or state changed: the stored prices were of the old market, so
 * they are dropped (when asked), then the market tab is told to load its market band again.
 */
public class MarketRefreshJob extends SoltatorJob {
    public final boolean clearPrices;

    public MarketRefreshJob(boolean clearPrices) {
        super(new Params(1));
        this.clearPrices = clearPrices;
    }

    @Override
    public void onRun() {
        if (clearPrices) {
            DatabaseHelper.getPriceAvailabilityDao().deleteAll();
        }
        postEvent(new MarketReloadEvent());
    }
}
