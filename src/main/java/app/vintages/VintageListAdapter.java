package app.vintages;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import app.core.adapters.BandAdapterBase;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.location.VintageHelper;

/**
 * Band adapter showing one card per wine: image, name, winery, average rating and market price.
 */
public class VintageListAdapter extends BandAdapterBase {
    public FragmentActivity activity;
    public String bandName;
    public Integer bandPosition;
    public final FeedSource feedSource;
    public final FragmentManager fragmentManager;

    public VintageListAdapter(List<Vintage> vintages, FeedSource feedSource, FragmentManager fragmentManager) {
        this.items = vintages;
        this.feedSource = feedSource;
        this.fragmentManager = fragmentManager;
    }

    /** The wine at a position, or null outside the list (NO_POSITION included). */
    public Vintage getVintage(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VintageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.band_vintage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VintageViewHolder holder, int position) {
        holder.availabilityLabel.setText(null);
    }

    /**
     * Shows the wine's image, name, winery and average rating; nothing for a null wine. A wine as
     * the backend sent it is shown from its stored copy.
     */
    public void bindVintage(VintageViewHolder holder, Vintage vintage) {
        if (vintage != null && vintage.daoSession == null) {
            vintage = DatabaseHelper.getVintageDao().load(vintage.getId());
        }
        if (vintage == null) {
            return;
        }
        holder.wineName.setText(VintageHelper.getDisplayName(vintage));
        holder.wineryName.setText(VintageHelper.getWineryName(vintage));
        VintageStatistics statistics = vintage.getLocal_statistics();
        Float average = statistics == null ? null : statistics.getRatings_average();
        Float own = ratings.get(vintage.getId());
        holder.rating.setText(own != null ? String.format(Locale.US, "%.1f", own)
                : average != null && average > 0 ? String.format(Locale.US, "%.1f", average) : "");
        Uri image = VintageHelper.getBottleUri(vintage);
        if (image == null) {
            image = VintageHelper.getVintageImageUri(vintage);
        }
        if (image != null) {
            Picasso.get().load(image).into(holder.imagePair);
        } else {
            holder.imagePair.setImageDrawable(null);
        }
    }

    /** Shows the market price (with the price it was discounted from) under the card. */
    public void bindDetails(FragmentActivity activity, VintageViewHolder holder, Vintage vintage) {
        if (vintage.daoSession == null) {
            vintage = DatabaseHelper.getVintageDao().load(vintage.getId());
        }
        PriceAvailability availability = vintage == null ? null : vintage.getPriceAvailability();
        MarketPrice price = availability == null ? null : availability.getMarketPrice();
        if (price == null || price.getAmount() == null) {
            holder.price.setText("");
            return;
        }
        String text = String.format(Locale.US, "%.2f %s", price.getAmount(), availability.getCurrency());
        if (price.getDiscounted_from() != null && price.getDiscounted_from() > price.getAmount()) {
            text = activity.getString(R.string.market_price_discounted, text, String.format(Locale.US, "%.2f", price.getDiscounted_from()));
        }
        holder.price.setText(text);
        holder.detailsContainer.setVisibility(View.VISIBLE);
    }
}
