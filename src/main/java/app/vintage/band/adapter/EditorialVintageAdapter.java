package app.vintage.band.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.R;

import app.vintages.VintageListAdapter;
import app.vintages.VintageViewHolder;
import app.location.FeedSource;
import app.network.NetworkUtils;

import java.util.ArrayList;

/**
 * Editorial band with the fixed source MARKET_EDITORIAL and no listener.
 */
public class EditorialVintageAdapter extends VintageListAdapter {
    public EditorialVintageAdapter(final FragmentActivity activity) {
        super(new ArrayList(), FeedSource.MARKET_EDITORIAL, null);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(VintageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindVintage(holder, getVintage(position));
        // Set after bindVintage, so every item reads "not available" whatever bindVintage wrote.
        holder.availabilityLabel.setText(R.string.not_available);
    }

    /** A tap on a card opens its wine, as the other bands do. */
    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            Vintage vintage = getVintage(holder.getAdapterPosition());
            if (vintage != null) {
                NetworkUtils.openVintage(vintage.getId(), activity, holder.imagePair, bandPosition == null ? -1 : bandPosition, bandName, feedSource);
            }
        });
        return holder;
    }
}
