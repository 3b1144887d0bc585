package app.core.adapters;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;

import app.vintages.VintageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a band's wines. Deals (by market price id) and friends' reviews (by vintage id) are
 * cached for all bands.
 */
public abstract class BandAdapterBase extends RecyclerView.Adapter<VintageViewHolder> {
    public static final LongSparseArray<DealResponse> dealCache = new LongSparseArray<>();
    public static final LongSparseArray<ReviewBackend> reviewCache = new LongSparseArray<>();

    public List<Vintage> items = new ArrayList<>();
    public Map<Long, Float> ratings = new HashMap<>();
    public List<UserVintage> userVintages = new ArrayList<>();
    public LongSparseArray<ReviewBackend> topReviews = new LongSparseArray<>();
    public boolean showFriendsReviews;
    public boolean hasData;
    public boolean loaded;
    public boolean compact;
    public boolean hasHeader;
    public boolean hasFooter;
    public boolean horizontal;
    public boolean showMore;
    public boolean showAll;
    public boolean showTitle;
    public String label;
    public String title;
    public String sectionName;
    public String analyticsBandLabel;
    public String bandType;
    public Long styleId;
    public Long filterStyleId;
    /** Merchant id of a merchant band (cart upsell and storefront bands). */
    public long wineId;
    public long bandId;
    /** Filters of the explore search that filled the band. */
    public app.location.ActivityStore.ExploreFilters filters;

    public List<Vintage> getVintages() {
        return items;
    }

    public List<Vintage> getItems() {
        return items;
    }

    /** Keeps the user's own vintages of this band (their ratings go in ratings). */
    public void setVintages(List<UserVintage> userVintages) {
        this.userVintages = userVintages;
    }

    public void onItemsChanged() {
        hasData = !items.isEmpty();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItems() {
        onItemsChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
