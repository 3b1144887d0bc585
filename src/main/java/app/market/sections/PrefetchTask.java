/*
 * Runs on a background thread: it fetches price availability for the given vintage ids, then
 * refreshes the adapter.
 */
package app.market.sections;

import android.view.View;

import app.core.adapters.BandAdapterBase;
import app.location.ActivityStore;

import java.util.List;

public final class PrefetchTask implements Runnable {
    public final List vintageIds;
    public final View targetView;
    public final BandAdapterBase adapter;

    public PrefetchTask(List vintageIds, View targetView, BandAdapterBase adapter) {
        this.vintageIds = vintageIds;
        this.targetView = targetView;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        ActivityStore.fetchPriceAvailability(vintageIds);

        // post() queues the refresh on the view's UI thread, because adapter notifications must
        // not run on this background thread.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
