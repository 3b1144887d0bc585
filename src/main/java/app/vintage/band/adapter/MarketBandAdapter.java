/*
 * Shows market vintages using the shared VintageListAdapter binding; an empty position keeps only
 * the base binding. The tap listener sits on the holder's card view rather than the whole item. A
 * tap logs a MARKET_ACTION_BAND event with the fixed band type "VC specific", then shows a
 * ShareDialog for the vintage with the superclass feedSource. The adapter starts with an empty
 * list and keeps no source field of its own.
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

public class MarketBandAdapter extends VintageListAdapter {
    public MarketBandAdapter(final FragmentActivity activity, FragmentManager listener, FeedSource source) {
        super(new ArrayList(), source, listener);
        this.activity = activity;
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
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreApplication coreApplication;
                // The position is read at tap time, so it matches the holder's current place in
                // the list.
                Vintage vintage = MarketBandAdapter.this.getVintage(holder.getAdapterPosition());
                if (vintage != null) {
                    // Keys and values alternate, giving five pairs. The position of the band comes
                    // from the superclass bandPosition.
                    Serializable[] serializables = {"Band type", "VC specific", "Action", "Open vintage", "Position in band", Integer.valueOf(holder.getAdapterPosition()), "Position of the band", MarketBandAdapter.this.bandPosition, "Layout", "Labels"};
                    coreApplication = CoreApplication.instance;
                    coreApplication.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, serializables);
                    ShareDialog shareDialog = new ShareDialog(MarketBandAdapter.this.activity);
                    shareDialog.setVintageId(vintage.getId());
                    shareDialog.imagePair = holder.imagePair;
                    shareDialog.originSource = MarketBandAdapter.this.feedSource;
                    shareDialog.show();
                }
            }
        });
        return holder;
    }
}
