/*
 * Opens the vintage page for a super card item on click, passing the item's vintage id, the band's
 * activity and position, the holder's perfect-bottle image view, the fixed "Today-supercard" label
 * and the today-super-card feed source.
 */
package app.market.sections;

import android.view.View;

import app.location.FeedSource;

import app.network.NetworkUtils;

public class TodaySuperCardClickListener implements View.OnClickListener {
    public final BandsAdapter.SuperCardAdapter holder;
    public final BandsAdapter.SuperCardItem item;
    public final BandsAdapter.SuperCardAdapter.SuperCardItemHolder viewHolder;

    public TodaySuperCardClickListener(BandsAdapter.SuperCardAdapter holder, BandsAdapter.SuperCardItem item, BandsAdapter.SuperCardAdapter.SuperCardItemHolder viewHolder) {
        this.holder = holder;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // item.vintage must be non-null, as its id is read directly.
        Long wineId = item.vintage.getId();
        holder.band.getSupercardName();
        NetworkUtils.openVintage(
                wineId,
                holder.band.activity,
                viewHolder.wineImagePerfectBottle,
                holder.band.position(),
                "Today-supercard",
                FeedSource.MARKET_TODAY_SUPER_CARD
        );
    }
}
