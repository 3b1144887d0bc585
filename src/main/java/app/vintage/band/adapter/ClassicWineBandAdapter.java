/*
 * Binds a list of backend vintages to classic_wine_band_item cards. Each card shows a bottle
 * image, winery and wine lines, a star rating, a ratings count, a buy button with the market
 * price, and a struck-through pre-discount price. Every bind first resets each optional view to
 * invisible, because RecyclerView reuses holders. It then turns a view on only when its data is
 * present. Taps on the card and on the buy button go to NetworkUtils, with the activity, source,
 * click handler and fragment manager stored at construction.
 */
package app.vintage.band.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Statistics;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.StatisticsStatus;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Winery;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.common.CollectionHelper;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.PriceBadges;
import app.location.VintageHelper;
import app.network.NetworkUtils;
import app.vintage.band.ui.listener.BandClickHandler;

import java.util.Currency;
import java.util.List;

public class ClassicWineBandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final FragmentActivity activity;
    public final BandClickHandler clickHandler;
    public final FragmentManager listener;
    /**
     * Set once per adapter. It also keeps the second badge reset in onBindViewHolder from hiding
     * that badge.
     */
    public final boolean showPlaceholder;
    public final FeedSource source;
    /**
     * The reference is stored as given. A position indexes it directly, and a null list counts as
     * zero items.
     */
    public final List<VintageBackend> vintages;

    public ClassicWineBandAdapter(FragmentActivity activity, FragmentManager listener, List<VintageBackend> vintages, final boolean showPlaceholder, FeedSource source, BandClickHandler clickHandler) {
        this.activity = activity;
        this.listener = listener;
        this.vintages = vintages;
        this.showPlaceholder = showPlaceholder;
        this.source = source;
        this.clickHandler = clickHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassicWineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.classic_wine_band_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ClassicWineViewHolder classicWineViewHolder = (ClassicWineViewHolder) viewHolder;
        // 4 is View.INVISIBLE, so the views keep their space and the card height stays the same
        // whether or not data is present. Without this reset, a recycled holder would still show
        // the previous vintage's values.
        classicWineViewHolder.discountFrom.setVisibility(4);
        classicWineViewHolder.rating.setVisibility(4);
        classicWineViewHolder.starRating.setVisibility(4);
        classicWineViewHolder.ratingsAmount.setVisibility(4);
        classicWineViewHolder.buyButtonContainer.setVisibility(4);
        classicWineViewHolder.bottle.setImageDrawable(BandPlaceholders.emptyBottle());
        classicWineViewHolder.itemView.setOnClickListener(null);
        PriceBadges.hideBadges(classicWineViewHolder.discountBadgeContainer);
        // placeholder bands show an unknown offer badge
        if (this.showPlaceholder) {
            PriceBadges.BadgePair badges = PriceBadges.findBadges(classicWineViewHolder.discountBadgeContainer);
            badges.offer.setBadgeVisibility(0);
            badges.offer.offerPercentage.setText("?");
        }
        final VintageBackend vintageBackend = this.vintages.get(position);
        // The backend object is mapped to a local Vintage through the vintage DAO. Only its price
        // availability is read here; the rest of the card comes from the backend object.
        Vintage vintageFromBackendVintage = (Vintage) CollectionHelper.loadLocal(vintageBackend, DatabaseHelper.getVintageDao());
        PriceAvailability priceAvailability = vintageFromBackendVintage.getPriceAvailability();
        Currency currency = null;
        // A currency is used only when the price availability, its currency and its market price
        // are all present and the price type is in ActivityStore.availableTypes. Otherwise the
        // formatters get null.
        if (!(priceAvailability == null || priceAvailability.getCurrency() == null || priceAvailability.getMarketPrice() == null || !ActivityStore.availableTypes.contains(priceAvailability.getMarketPrice().getType()))) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 currency.
            currency = Currency.getInstance(priceAvailability.getCurrency());
        }
        Currency currency2 = currency;
        final FragmentActivity fragmentActivity = this.activity;
        final FragmentManager bandHost = this.listener;
        final BandClickHandler bandClickHandler = this.clickHandler;
        final FeedSource feedSource = this.source;
        // The views are looked up again on the item view and reset a second time. From here on the
        // bind works through these local references, not the holder fields.
        final View view = classicWineViewHolder.itemView;
        PriceAvailability price_availability = vintageFromBackendVintage.getPriceAvailability();
        ImageView bottle = (ImageView) view.findViewById(R.id.bottle);
        TextView line1 = (TextView) view.findViewById(R.id.line_1);
        TextView line2 = (TextView) view.findViewById(R.id.line_2);
        TextView rating = (TextView) view.findViewById(R.id.rating);
        TextView ratingsAmount = (TextView) view.findViewById(R.id.ratings_amount);
        RatingBar starRating = (RatingBar) view.findViewById(R.id.star_rating);
        TextView discountFrom = (TextView) view.findViewById(R.id.discount_from);
        LinearLayout buyContainer = (LinearLayout) view.findViewById(R.id.buy_button_container);
        ViewGroup discountBadgeContainer = (ViewGroup) view.findViewById(R.id.discount_badge_container);
        discountFrom.setVisibility(4);
        rating.setVisibility(4);
        starRating.setVisibility(4);
        ratingsAmount.setVisibility(4);
        buyContainer.setVisibility(4);
        // This is skipped in placeholder mode so that the "?" badge set above survives this second
        // reset.
        if (!this.showPlaceholder) {
            PriceBadges.hideBadges(discountBadgeContainer);
        }
        bottle.setImageDrawable(BandPlaceholders.emptyBottle());
        view.setOnClickListener(null);
        // With a URL, Picasso loads the image fitted and centred inside the view, showing the
        // empty bottle until it arrives. The tag records true when an image was requested and
        // false when only the placeholder is shown.
        Uri bottleUrl = VintageHelper.getBackendBottleUri(vintageBackend);
        if (bottleUrl != null) {
            RequestCreator request = Picasso.get().load(bottleUrl);
            request.fit();
            request.centerInside();
            request.placeholder(BandPlaceholders.emptyBottle());
            request.into(bottle, null);
            bottle.setTag(true);
        } else {
            bottle.setImageDrawable(BandPlaceholders.emptyBottle());
            bottle.setTag(false);
        }
        // light winery name when the wine has no stored winery, else the stored winery's name
        String titleLine1 = "";
        // Example: a wine with no winery id and a light winery named "X" gives "X". A winery id
        // with no stored row leaves the line empty. No wine at all also leaves it empty.
        if (vintageBackend.wine != null) {
            if (vintageBackend.wine.getWinery_id() == null && vintageBackend.wine.light_winery != null && !TextUtils.isEmpty(vintageBackend.wine.light_winery.getName())) {
                titleLine1 = vintageBackend.wine.light_winery.getName();
            } else {
                // The DAO is queried only when an id exists; a missing row keeps the empty
                // default.
                Winery winery = vintageBackend.wine.getWinery_id() != null ? DatabaseHelper.getWineryDao().load(vintageBackend.wine.getWinery_id()) : null;
                if (winery != null && !TextUtils.isEmpty(winery.getName())) {
                    titleLine1 = winery.getName();
                }
            }
        }
        line1.setText(titleLine1);
        line2.setText(VintageHelper.getBackendDisplayName(vintageBackend));
        Statistics stats = VintageHelper.getBackendStatistics(vintageBackend);
        // A missing or zero average keeps the stars and the number hidden, so an unrated wine
        // never shows 0.0. For example, 3.86 renders as "3.9" in the default locale's decimal
        // form.
        if (stats.ratingsAverage != null && stats.ratingsAverage.floatValue() > 0.0f) {
            starRating.setVisibility(0);
            rating.setVisibility(0);
            starRating.setRating(stats.ratingsAverage.floatValue());
            rating.setText(String.format("%.1f", stats.ratingsAverage));
        }
        // Below-threshold statistics show the all-vintages text instead of a count. Otherwise a
        // positive count, such as 12, selects the plural form for 12 and inserts "12".
        if (StatisticsStatus.BELOW_THRESHOLD.equals(stats.status)) {
            ratingsAmount.setVisibility(0);
            ratingsAmount.setText(R.string.all_vintages);
        } else if (stats.ratingsCount != null && stats.ratingsCount.intValue() > 0) {
            ratingsAmount.setVisibility(0);
            ratingsAmount.setText(fragmentActivity.getResources().getQuantityString(R.plurals.ratings_plural, stats.ratingsCount.intValue(), Integer.toString(stats.ratingsCount.intValue())));
        }
        // The bottle view is passed along with the activity, backend vintage, source and band
        // click handler captured above, so the tap handler can use it.
        view.setOnClickListener(clicked -> NetworkUtils.onVintageClick(bottle, fragmentActivity, vintageBackend, feedSource, bandClickHandler, clicked));
        // A missing price availability or market price leaves 0, which keeps the buy button
        // hidden.
        float merchantPrice = 0.0f;
        if (!(price_availability == null || price_availability.getMarketPrice() == null)) {
            merchantPrice = price_availability.getMarketPrice().getAmount();
        }
        if (merchantPrice > 0.0f) {
            LinearLayout buyContainer2 = buyContainer;
            // The container is emptied first so that a rebound card never holds two buttons.
            buyContainer2.removeAllViews();
            View buyButton = LayoutInflater.from(buyContainer2.getContext()).inflate(R.layout.buy_button_33dp, (ViewGroup) buyContainer2, false);
            buyContainer2.addView(buyButton);
            buyContainer2.setVisibility(0);
            // Child 0 is the button just inflated. The cast requires the root of buy_button_33dp
            // to be a TextView.
            final TextView buyButtonTextView = (TextView) buyContainer2.getChildAt(0);
            // The price is formatted with the currency chosen above, which is null when that check
            // failed.
            buyButtonTextView.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(merchantPrice, currency2, MainApplication.buyButtonPriceFormat));
            buyButtonTextView.setOnClickListener(clicked -> NetworkUtils.onBuyClick(vintageBackend, feedSource, bandHost, clicked));
            buyButtonTextView.invalidate();
        }
        float discountFromPrice = 0.0f;
        // discounted_from is null-checked before unboxing. Only a positive value shows the struck
        // price and applies the availability badges.
        if (!(price_availability == null || price_availability.getMarketPrice() == null || price_availability.getMarketPrice().getDiscounted_from() == null)) {
            discountFromPrice = price_availability.getMarketPrice().getDiscounted_from();
        }
        if (discountFromPrice > 0.0f) {
            // strike through the pre-discount price
            discountFrom.setPaintFlags(discountFrom.getPaintFlags() | 16);
            discountFrom.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(discountFromPrice, currency2, MainApplication.discountPriceFormat));
            discountFrom.setVisibility(0);
            PriceBadges.applyAvailability(price_availability, discountBadgeContainer);
        }
    }

    @Override
    public int getItemCount() {
        // A null list returns 0, so the RecyclerView shows no rows.
        List<VintageBackend> list = this.vintages;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Caches the views that onBindViewHolder resets at the start of each bind. The two title lines
     * are looked up here but not kept.
     */
    public class ClassicWineViewHolder extends RecyclerView.ViewHolder {
        public final ImageView bottle;
        public final LinearLayout buyButtonContainer;
        public final ViewGroup discountBadgeContainer;
        public final TextView discountFrom;
        public final TextView rating;
        public final TextView ratingsAmount;
        public final RatingBar starRating;

        public ClassicWineViewHolder(View itemView) {
            super(itemView);
            this.bottle = (ImageView) itemView.findViewById(R.id.bottle);
            this.discountBadgeContainer = (ViewGroup) itemView.findViewById(R.id.discount_badge_container);
            TextView line1 = (TextView) itemView.findViewById(R.id.line_1);
            TextView line2 = (TextView) itemView.findViewById(R.id.line_2);
            this.rating = (TextView) itemView.findViewById(R.id.rating);
            this.ratingsAmount = (TextView) itemView.findViewById(R.id.ratings_amount);
            this.starRating = (RatingBar) itemView.findViewById(R.id.star_rating);
            this.discountFrom = (TextView) itemView.findViewById(R.id.discount_from);
            this.buyButtonContainer = (LinearLayout) itemView.findViewById(R.id.buy_button_container);
        }
    }
}
