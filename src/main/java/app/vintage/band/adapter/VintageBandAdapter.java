/*
 * Shows a band of vintages using the shared VintageListAdapter binding; an empty position keeps
 * only the base binding. A tap logs an analytics event under the band type given at construction,
 * then shows a ShareDialog for the vintage. The dialog also receives the superclass fragment
 * manager, filled from the host passed in. It also gets a from-sale flag worked out at tap time
 * from the feed source, the vintage's price availability and the band name.
 */
package app.vintage.band.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;

import androidx.fragment.app.FragmentManager;

import app.vintages.VintageListAdapter;
import app.vintages.VintageViewHolder;
import app.location.FeedSource;
import app.location.ShareDialog;
import app.analytics.MarketEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class VintageBandAdapter extends VintageListAdapter {
    /**
     * When this equals PROFILE_BAND_ACTION, the logged action is "Open wine"; otherwise it is
     * "Open vintage".
     */
    public MarketEvent.AnalyticsEvent bandType;
    public FeedSource source;

    public VintageBandAdapter(FragmentActivity activity, String bandName, MarketEvent.AnalyticsEvent bandType, FeedSource source, FragmentManager host) {
        super(new ArrayList(), source, host);
        this.activity = activity;
        this.bandName = bandName;
        this.bandType = bandType;
        this.source = source;
    }

    @Override
    public void onBindViewHolder(final VintageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Vintage vintage = getVintage(position);
        if (vintage == null) {
            return;
        }
        bindVintage(holder, vintage);
    }

    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning early means an empty position neither logs an event nor opens a
                    // dialog.
                    final Vintage vintage = getVintage(holder.getAdapterPosition());
                    if (vintage == null) return;
                    CoreApplication coreApplication;
                    boolean fromSale;
                    // Five key/value pairs, with keys at even indexes and values at odd ones.
                    Serializable[] objArr = new Serializable[10];
                    objArr[0] = "Band type";
                    objArr[1] = VintageBandAdapter.this.bandName;
                    objArr[2] = "Action";
                    objArr[3] = new StringBuilder("Open ").append(MarketEvent.AnalyticsEvent.PROFILE_BAND_ACTION == VintageBandAdapter.this.bandType ? "wine" : "vintage").toString();
                    objArr[4] = "Position in band";
                    objArr[5] = Integer.valueOf(holder.getAdapterPosition());
                    objArr[6] = "Position of the band";
                    objArr[7] = VintageBandAdapter.this.bandPosition;
                    objArr[8] = "Layout";
                    objArr[9] = "Labels";
                    coreApplication = CoreApplication.instance;
                    coreApplication.onAnalyticsEvent(VintageBandAdapter.this.bandType, objArr);
                    fromSale = false;
                    // discounted vintages in shopping bands are opened as sale items
                    if (FeedSource.isMarketSource(VintageBandAdapter.this.source) || FeedSource.PROFILE.equals(VintageBandAdapter.this.source)) {
                        PriceAvailability priceAvailability = vintage.getPriceAvailability();
                        if (priceAvailability != null) {
                            if (priceAvailability.getMarketPrice() != null && priceAvailability.getMarketPrice().getDiscounted_from() > 0.0f) {
                                fromSale = true;
                            } else {
                                fromSale = "Found by Acme price agent".equals(VintageBandAdapter.this.bandName);
                            }
                        }
                    }
                    ShareDialog shareDialog = new ShareDialog(VintageBandAdapter.this.activity);
                    shareDialog.imagePair = holder.imagePair;
                    shareDialog.setVintageId(vintage.getId());
                    // This is the superclass field set from the host passed to the constructor.
                    shareDialog.fragmentManager = VintageBandAdapter.this.fragmentManager;
                    shareDialog.fromSale = fromSale;
                    // The source is this adapter's own field, the same value handed to the
                    // superclass.
                    shareDialog.originSource = VintageBandAdapter.this.source;
                    shareDialog.show();
                }
            });
        return holder;
    }
}
