package app.market.sections;

import android.view.View;

import app.location.FeedSource;

import shared.network.NetworkUtils;

/**
 * Like TodaySuperCardClickListener, but first reports the click with the card type to the band.
 */
public class TodaySuperCardDetailClickListener implements View.OnClickListener {
    public final SuperCardBand.SuperCardItem item;
    public final SuperCardBand.SuperCardAdapter holder;
    public final SuperCardBand.SuperCardAdapter.SuperCardItemHolder viewHolder;

    public TodaySuperCardDetailClickListener(SuperCardBand.SuperCardAdapter holder, SuperCardBand.SuperCardItem item, SuperCardBand.SuperCardAdapter.SuperCardItemHolder viewHolder) {
        this.holder = holder;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Reported before navigation, so the band sees the card type for every detail tap.
        SuperCardBand.onCardClicked(holder.band, this.item.cardType);
        Long wineId = this.item.vintage.getId();
        holder.band.getLabel();
        NetworkUtils.openVintage(
                wineId,
                holder.band.cardActivity,
                this.viewHolder.wineImagePerfectBottle,
                holder.band.position(),
                "Today-supercard",
                FeedSource.MARKET_TODAY_SUPER_CARD

        );
    }
}
