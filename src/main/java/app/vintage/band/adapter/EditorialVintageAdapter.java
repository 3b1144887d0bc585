/*
 * Lists vintages for the editorial market band using the base VintageListAdapter binding. Cards
 * whose stored price availability has no market price are marked as not available. The source is
 * fixed to MARKET_EDITORIAL, and no fragment manager is passed to the superclass. A tap opens the
 * vintage through NetworkUtils.openVintage with the band's position, name and feed source.
 */
package app.vintage.band.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.R;

import app.db.DatabaseHelper;
import app.vintages.VintageListAdapter;
import app.vintages.VintageViewHolder;
import app.location.FeedSource;
import app.network.NetworkUtils;

import java.util.ArrayList;

public class EditorialVintageAdapter extends VintageListAdapter {
    public EditorialVintageAdapter(final FragmentActivity activity) {
        super(new ArrayList(), FeedSource.MARKET_EDITORIAL, null);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(VintageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Vintage vintage = getVintage(position);
        bindVintage(holder, vintage);
        // Only a wine with no market price stored for the user's market reads "not available".
        PriceAvailability availability = vintage == null ? null : DatabaseHelper.getPriceAvailabilityDao().load(vintage.getId());
        if (availability == null || availability.getMarketPrice() == null) {
            holder.availabilityLabel.setText(R.string.not_available);
        }
    }

    /** A tap on a card opens its wine, as the other bands do. */
    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            Vintage vintage = getVintage(holder.getAdapterPosition());
            if (vintage != null) {
                // A band position that was never set is sent as -1.
                NetworkUtils.openVintage(vintage.getId(), activity, holder.imagePair, bandPosition == null ? -1 : bandPosition, bandName, feedSource);
            }
        });
        return holder;
    }
}
