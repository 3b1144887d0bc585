package app.location;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.soltator.android.R;

import java.util.Locale;

import app.db.DatabaseHelper;
import ui.wine.detail.WineDetailsActivity;

/**
 * Opens a wine's card over the screen: name and year, winery, average rating and (when the wine
 * is opened from a sale or a price view) its market price. The wine is read from the local
 * database by id. Its "Wine details" button opens the wine page.
 */
public class ShareDialog {
    public final FragmentActivity activity;
    public Long vintageId;
    public ImageView imagePair;
    public ImageView wineImage;
    public View anchorView;
    public View anchor;
    public FeedSource originSource;
    public FeedSource checkoutSource;
    public FeedSource source;
    public FragmentManager fragmentManager;
    public boolean fromSale;
    public boolean perfectBottle;
    public boolean openCard;
    public boolean sharedListMode;
    public Long listId;
    public long merchantId;
    public Long priceId;
    public boolean showPrice;
    /** The card shown by the last show(), null before. */
    public AlertDialog dialog;

    public ShareDialog(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setVintageId(Long vintageId) {
        this.vintageId = vintageId;
    }

    /** The card of the user's wine; null leaves the vintage as set. */
    public void setVintage(UserVintage userVintage) {
        if (userVintage != null) this.vintageId = userVintage.getVintage_id();
    }

    /** The label scan the card is opened from (the quick-compare list). */
    public com.android.soltator.databasemanager.vivinomodels.LabelScan labelScan;
    /** The opener's request code (the quick-compare list's 7). */
    public int requestCode;

    public void setLabelScan(com.android.soltator.databasemanager.vivinomodels.LabelScan labelScan) {
        this.labelScan = labelScan;
    }

    public void open() {
        show();
    }

    /** Shows the card; a wine not in the database shows "not available". */
    public void show() {
        Vintage vintage = vintageId == null ? null : DatabaseHelper.getVintageDao().load(vintageId);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (vintage == null) {
            builder.setMessage(R.string.not_available);
        } else {
            builder.setTitle(VintageHelper.getDisplayName(vintage));
            StringBuilder text = new StringBuilder();
            String winery = VintageHelper.getWineryName(vintage);
            if (winery != null) {
                text.append(winery);
            }
            VintageStatistics statistics = vintage.getLocal_statistics();
            if (statistics != null && statistics.getRatings_average() != null && statistics.getRatings_average() > 0) {
                text.append('\n').append(activity.getString(R.string.market_average_rating,
                        String.format(Locale.US, "%.1f", statistics.getRatings_average())));
            }
            PriceAvailability availability = vintage.getPriceAvailability();
            MarketPrice price = availability == null ? null : availability.getMarketPrice();
            if ((showPrice || fromSale) && price != null && price.getAmount() != null) {
                text.append('\n').append(String.format(Locale.US, "%.2f %s", price.getAmount(), availability.getCurrency()));
            }
            builder.setMessage(text.toString());
            builder.setNeutralButton(R.string.wine_details, (card, which) -> activity.startActivity(
                    new Intent(activity, WineDetailsActivity.class).putExtra(WineDetailsActivity.EXTRA_VINTAGE_ID, vintage.getId())));
        }
        builder.setPositiveButton(android.R.string.ok, null);
        dialog = builder.show();
    }
}
