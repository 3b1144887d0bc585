/*
 * Binds wine cards for bands: subclasses call bindVintage and bindDetails from onBindViewHolder,
 * after the base bind has cleared the offer label. Wines are read from the inherited items list by
 * position. Ratings, top reviews, friends' reviews and deals come from inherited maps keyed by
 * wine id or by market price id. A wine without a database session is reloaded from the local
 * database before it is shown.
 */
package app.vintages;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.location.VintageHelper;

/**
 * Band adapter showing one card per wine: image, name, winery, average rating, a review and the
 * market price or deal.
 */
public class VintageListAdapter extends BandAdapterBase {
    /**
     * Not set by this constructor; PerfectBottlesAdapter assigns it.
     */
    public FragmentActivity activity;
    public String bandName;
    /**
     * Position of the band in its feed, reported with card taps; null until assigned.
     */
    public Integer bandPosition;
    /**
     * Passed on as the origin of wines opened from this band.
     */
    public final FeedSource feedSource;
    public final FragmentManager fragmentManager;

    public VintageListAdapter(List<Vintage> vintages, FeedSource feedSource, FragmentManager fragmentManager) {
        // The caller's list is kept as is, not copied, so later changes to it show in the band.
        this.items = vintages;
        this.feedSource = feedSource;
        this.fragmentManager = fragmentManager;
    }

    /** The wine at a position, or null outside the list (NO_POSITION included). */
    public Vintage getVintage(int position) {
        // Example with 3 wines: positions 0 to 2 give a wine, while -1 (NO_POSITION) and 3 give
        // null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent only
        // supplies layout params.
        return new VintageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.band_vintage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VintageViewHolder holder, int position) {
        // bindDetails sets this label only when a deal has an offer title, so it is emptied here
        // on every bind.
        holder.availabilityLabel.setText(null);
    }

    /**
     * Shows the wine's image, name, winery and average rating, and the top review the band found
     * for it or (when the band or the remote flag market_show_friends_reviews shows them) a
     * friend's review; nothing for a null wine. A wine as
     * the backend sent it is shown from its stored copy.
     */
    public void bindVintage(VintageViewHolder holder, Vintage vintage) {
        // load returns null when no stored row has that id, and the next check then shows nothing.
        if (vintage != null && vintage.daoSession == null) {
            vintage = DatabaseHelper.getVintageDao().load(vintage.getId());
        }
        if (vintage == null) {
            return;
        }
        holder.labelContainer.setVisibility(View.VISIBLE);
        holder.wineName.setText(VintageHelper.getDisplayName(vintage));
        holder.wineryName.setText(VintageHelper.getWineryName(vintage));
        VintageStatistics statistics = vintage.getLocal_statistics();
        Float average = statistics == null ? null : statistics.getRatings_average();
        Float own = ratings.get(vintage.getId());
        // A rating found for the wine's id in the ratings map wins over the average. Otherwise an
        // average above 0 is shown with one decimal, and null or 0 gives empty text. Example: 4.26
        // shows "4.3"; Locale.US keeps the decimal point a dot.
        holder.rating.setText(own != null ? String.format(Locale.US, "%.1f", own)
                : average != null && average > 0 ? String.format(Locale.US, "%.1f", average) : "");
        // The bottle shot is preferred; the vintage image is the fallback.
        Uri image = VintageHelper.getBottleUri(vintage);
        if (image == null) {
            image = VintageHelper.getVintageImageUri(vintage);
        }
        if (image != null) {
            Picasso.get().load(image).into(holder.imagePair);
        } else {
            // Cancelling the pending load stops a recycled card from later receiving the previous
            // wine's image.
            Picasso.get().cancelRequest(holder.imagePair);
            holder.imagePair.setImageDrawable(null);
        }
        ReviewBackend review = topReviews.get(vintage.getId());
        // A friend's review is only a fallback: it is used when the band has no top review for the
        // wine and friends' reviews are on, either in the band or when the remote flag equals 1.
        if (review == null && (showFriendsReviews || RemoteConfigManager.getInstance().getLong(RemoteFlag.market_show_friends_reviews) == 1)) {
            review = reviewCache.get(vintage.getId());
        }
        // A review with an empty note hides the review line.
        boolean hasNote = review != null && !TextUtils.isEmpty(review.getNote());
        holder.review.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        // With an author alias, the note is wrapped in the band_review string; without one, the
        // bare note is shown.
        holder.review.setText(!hasNote ? null : review.user != null && review.user.getAlias() != null
                ? holder.review.getContext().getString(R.string.band_review, review.user.getAlias(), review.getNote()) : review.getNote());
    }

    /**
     * Shows the market price (with the price it was discounted from) under the card; a deal found
     * for that price shows its own price and offer title.
     */
    public void bindDetails(FragmentActivity activity, VintageViewHolder holder, Vintage vintage) {
        // The wine must not be null, since its session is read before any check.
        if (vintage.daoSession == null) {
            vintage = DatabaseHelper.getVintageDao().load(vintage.getId());
        }
        PriceAvailability availability = vintage == null ? null : vintage.getPriceAvailability();
        MarketPrice price = availability == null ? null : availability.getMarketPrice();
        // With no price or amount, the price text is emptied and the details container keeps
        // whatever visibility it had.
        if (price == null || price.getAmount() == null) {
            holder.price.setText("");
            return;
        }
        // Deals are keyed by market price id, so a price without one never shows a deal.
        DealResponse deal = availability.getMarket_price_id() == null ? null : dealCache.get(availability.getMarket_price_id());
        // A deal's price and discount base replace the market price's own.
        float amount = deal != null ? deal.price.amount : price.getAmount();
        Float from = deal != null ? deal.price.discount_from_price : price.getDiscounted_from();
        // Example: amount 12.5 and currency "EUR" give "12.50 EUR".
        String text = String.format(Locale.US, "%.2f %s", amount, availability.getCurrency());
        // The old price is shown only when it is above the current one. Example: from 15.0 with
        // amount 12.5 shows it, while 12.5 or less is ignored.
        if (from != null && from > amount) {
            text = activity.getString(R.string.market_price_discounted, text, String.format(Locale.US, "%.2f", from));
        }
        // An offer title is shown only when the deal carries deal data with promo page
        // information.
        if (deal != null && deal.price.deal != null && deal.price.deal.promo_page_information != null) {
            holder.availabilityLabel.setText(deal.price.deal.promo_page_information.offer_title);
        }
        holder.price.setText(text);
        // The details become visible only here, once a price is known.
        holder.detailsContainer.setVisibility(View.VISIBLE);
    }
}
