/*
 * Shows a band of vintages using the shared VintageListAdapter binding, with the details and label
 * areas of each card collapsed. Tapping a card logs an analytics event under the band type given
 * at construction, then shows a ShareDialog for that vintage with the adapter's source and the
 * holder's image pair. The superclass starts with an empty list. The constructor sets the
 * superclass fields activity and bandName so that both the binding and the click handler can reach
 * them.
 */
package app.vintage.band.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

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

public class BandVintageAdapter extends VintageListAdapter {
    /**
     * This event is reported on each tap. When it equals PROFILE_BAND_ACTION, the logged action
     * reads "Open wine" instead of "Open vintage".
     */
    public MarketEvent.AnalyticsEvent bandType;
    public FeedSource source;

    public BandVintageAdapter(FragmentActivity activity, FragmentManager listener, String bandName, MarketEvent.AnalyticsEvent bandType, FeedSource source) {
        super(new ArrayList(), source, listener);
        this.activity = activity;
        this.bandName = bandName;
        this.bandType = bandType;
        this.source = source;
    }

    @Override
    public void onBindViewHolder(final VintageViewHolder holder, int position) {
        // The base binding runs first, so the visibility changes and binds below are applied on
        // top of it.
        super.onBindViewHolder(holder, position);
        Vintage vintage = getVintage(position);
        // An empty position keeps only the base binding; neither container is touched.
        if (vintage == null) {
            return;
        }
        // 8 is View.GONE, so both containers collapse and take no layout space on this card.
        holder.detailsContainer.setVisibility(8);
        holder.labelContainer.setVisibility(8);
        bindDetails(activity, holder, vintage);
        bindVintage(holder, vintage);
    }

    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreApplication coreApplication;
                // The position is read at tap time rather than captured at creation, because a
                // recycled holder may show a different item by then.
                Vintage vintage = BandVintageAdapter.this.getVintage(holder.getAdapterPosition());
                if (vintage != null) {
                    // Keys and values alternate, with keys at even indexes: ten slots hold five
                    // pairs.
                    Serializable[] objArr = new Serializable[10];
                    objArr[0] = "Band type";
                    objArr[1] = BandVintageAdapter.this.bandName;
                    objArr[2] = "Action";
                    objArr[3] = new StringBuilder("Open ").append(MarketEvent.AnalyticsEvent.PROFILE_BAND_ACTION == BandVintageAdapter.this.bandType ? "wine" : "vintage").toString();
                    objArr[4] = "Position in band";
                    objArr[5] = Integer.valueOf(holder.getAdapterPosition());
                    objArr[6] = "Position of the band";
                    objArr[7] = BandVintageAdapter.this.bandPosition;
                    objArr[8] = "Layout";
                    objArr[9] = "Labels";
                    coreApplication = CoreApplication.instance;
                    coreApplication.onAnalyticsEvent(BandVintageAdapter.this.bandType, objArr);
                    ShareDialog shareDialog = new ShareDialog(BandVintageAdapter.this.activity);
                    shareDialog.setVintageId(vintage.getId());
                    shareDialog.originSource = BandVintageAdapter.this.source;
                    shareDialog.imagePair = holder.imagePair;
                    shareDialog.show();
                }
            }
        });
        return holder;
    }
}
