package app.vintage.band.adapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.MarketEvent;
import app.location.FeedSource;

/** A {@link VintageBandAdapter} under a band title, built with the fragment manager first. */
public class TitledBandAdapter extends VintageBandAdapter {
    public TitledBandAdapter(FragmentActivity activity, FragmentManager host, String bandName, MarketEvent.AnalyticsEvent bandType, FeedSource source) {
        super(activity, bandName, bandType, source, host);
    }
}
