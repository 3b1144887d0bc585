/*
 * Same vintage-opening click as TodaySuperCardClickListener, with identical arguments, except that
 * it first records an action for the item's card type on the band.
 */
package app.market.sections;

import android.view.View;

import app.location.FeedSource;

import app.network.NetworkUtils;

public class TodaySuperCardDetailClickListener implements View.OnClickListener {
    public final BandsAdapter.SuperCardItem item;
    public final BandsAdapter.SuperCardAdapter holder;
    public final BandsAdapter.SuperCardAdapter.SuperCardItemHolder viewHolder;

    public TodaySuperCardDetailClickListener(BandsAdapter.SuperCardAdapter holder, BandsAdapter.SuperCardItem item, BandsAdapter.SuperCardAdapter.SuperCardItemHolder viewHolder) {
        this.holder = holder;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before navigation, so the action is recorded even though the screen
        // changes right after.
        holder.band.trackAction(this.item.cardType);
        Long wineId = this.item.vintage.getId();
        holder.band.getSupercardName();
        NetworkUtils.openVintage(
                wineId,
                holder.band.activity,
                this.viewHolder.wineImagePerfectBottle,
                holder.band.position(),
                "Today-supercard",
                FeedSource.MARKET_TODAY_SUPER_CARD

        );
    }
}
