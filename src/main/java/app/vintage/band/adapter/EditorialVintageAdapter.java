package app.vintage.band.adapter;

import androidx.fragment.app.FragmentActivity;

import com.soltator.android.R;

import app.vintages.VintageListAdapter;
import app.vintages.VintageViewHolder;
import app.location.FeedSource;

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
}
