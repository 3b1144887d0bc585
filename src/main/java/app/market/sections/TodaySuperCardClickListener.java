package app.market.sections;

import android.view.View;

import app.location.FeedSource;

import shared.network.NetworkUtils;

/**
 * Opens the tapped card's vintage, passing the perfect-bottle image view for the transition and
 * the band position.
 */
public class TodaySuperCardClickListener implements View.OnClickListener {
    public final SuperCardBand.SuperCardAdapter holder;
    public final SuperCardBand.SuperCardItem item;
    public final SuperCardBand.SuperCardAdapter.SuperCardItemHolder viewHolder;

    public TodaySuperCardClickListener(SuperCardBand.SuperCardAdapter holder, SuperCardBand.SuperCardItem item, SuperCardBand.SuperCardAdapter.SuperCardItemHolder viewHolder) {
        this.holder = holder;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // The vintage id is what goes into openVintage's wine id argument.
        Long wineId = item.vintage.getId();
        holder.band.getLabel();
        NetworkUtils.openVintage(
                wineId,
                holder.band.cardActivity,
                viewHolder.wineImagePerfectBottle,
                holder.band.position(),
                "Today-supercard",
                FeedSource.MARKET_TODAY_SUPER_CARD
        );
    }
}
