/*
 * Shows vintages using the shared VintageListAdapter binding; an empty position keeps only the
 * base binding. On tap it first shows a ShareDialog for the vintage, then logs an analytics event
 * under the band type passed in. The event carries a Style_id pair from the superclass styleId,
 * and the band name and position also come from superclass fields. The source is kept both here
 * and in the superclass, which starts with an empty list.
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

public class VintageOpenAdapter extends VintageListAdapter {
    public final FeedSource source;
    public final MarketEvent.AnalyticsEvent bandType;

    public VintageOpenAdapter(FragmentActivity activity, FragmentManager listener, FeedSource source, MarketEvent.AnalyticsEvent bandType) {
        super(new ArrayList(), source, listener);
        this.activity = activity;
        this.source = source;
        this.bandType = bandType;
    }

    @Override
    public void onBindViewHolder(VintageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Vintage vintage = getVintage(position);
        if (vintage != null) {
            bindVintage(holder, vintage);
        }
    }

    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreApplication coreApplication;
                // The position is read at tap time, so a recycled holder reports the item it shows
                // now.
                Vintage itemAt = VintageOpenAdapter.this.getVintage(holder.getAdapterPosition());
                if (itemAt != null) {
                    ShareDialog shareDialog = new ShareDialog(VintageOpenAdapter.this.activity);
                    shareDialog.setVintageId(itemAt.getId());
                    shareDialog.imagePair = holder.imagePair;
                    shareDialog.originSource = VintageOpenAdapter.this.source;
                    shareDialog.show();
                    // The event is sent after the dialog is shown. Its twelve entries form six
                    // pairs, each key followed by its value.
                    MarketEvent.AnalyticsEvent analyticsEvent = VintageOpenAdapter.this.bandType;
                    Serializable[] serializables = {"Band type", VintageOpenAdapter.this.bandName, "Action", "Open Vintage", "Position in band", Integer.valueOf(holder.getAdapterPosition()), "Style_id", VintageOpenAdapter.this.styleId, "Position of the band", VintageOpenAdapter.this.bandPosition, "Layout", "Labels"};
                    coreApplication = CoreApplication.instance;
                    coreApplication.onAnalyticsEvent(analyticsEvent, serializables);
                }
            }
        });
        return holder;
    }
}
