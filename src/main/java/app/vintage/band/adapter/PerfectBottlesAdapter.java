/*
 * Shows a band of wines as bottle-shot cards with a price. Each bound card gets the shared wine
 * details and market price from VintageListAdapter. A tap logs an analytics event with the band
 * type, label and both positions, then opens the wine in a ShareDialog that starts from the card's
 * image. The click listener is set once per created holder and looks the wine up again at tap
 * time.
 */
package app.vintage.band.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;

import java.util.ArrayList;

import app.analytics.MarketEvent;
import app.location.FeedSource;
import app.location.ShareDialog;
import app.vintages.VintageListAdapter;
import app.vintages.VintageViewHolder;

/**
 * Band of wines shown by their bottle shots with price; a tap reports the band action and opens
 * the wine.
 */
public class PerfectBottlesAdapter extends VintageListAdapter {
    /**
     * Analytics event sent with every card tap, so each band kind is counted apart.
     */
    public final MarketEvent.AnalyticsEvent bandType;
    public final boolean perfectMode;

    public PerfectBottlesAdapter(FragmentActivity activity, MarketEvent.AnalyticsEvent bandType, FeedSource source, boolean perfectMode, FragmentManager fragmentManager) {
        // Starts with an empty list of wines.
        super(new ArrayList<>(), source, fragmentManager);
        // The base constructor takes no activity, so it is set here; bindDetails and the share
        // dialog both need it.
        this.activity = activity;
        this.bandType = bandType;
        this.perfectMode = perfectMode;
    }

    @Override
    public void onBindViewHolder(VintageViewHolder holder, int position) {
        // The base bind clears the offer label first, so a reused card never keeps another wine's
        // offer title.
        super.onBindViewHolder(holder, position);
        Vintage vintage = getVintage(position);
        // getVintage gives null for a position outside the list; such a card is left unbound.
        if (vintage != null) {
            bindVintage(holder, vintage);
            bindDetails(activity, holder, vintage);
        }
    }

    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, because items may have moved
                // since. During a layout pass it can be NO_POSITION (-1), which getVintage turns
                // into null, so the tap is ignored.
                Vintage vintage = getVintage(holder.getAdapterPosition());
                if (vintage == null) {
                    return;
                }
                CoreApplication.instance.onAnalyticsEvent(bandType, "Band type", label, "Action", "Open vintage",
                        "Position in band", holder.getAdapterPosition(), "Position of the band", bandPosition, "Layout", "Perfect Bottles");
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.setVintageId(vintage.getId());
                // The card's image is handed over so the wine page opens from that view.
                shareDialog.imagePair = holder.imagePair;
                shareDialog.fragmentManager = fragmentManager;
                shareDialog.originSource = feedSource;
                shareDialog.show();
            }
        });
        return holder;
    }
}
