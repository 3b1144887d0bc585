/*
 * Shows a list of Vintage items in a RecyclerView, each in a VintageViewHolder inflated from the
 * comparison item layout. Binding passes the item to ErrorParser.bindVintageComparison along with
 * the selected vintage id and merchant prices, read from the item view's Context.
 */
package app.location;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;

import app.common.ErrorParser;
import app.vintages.VintageViewHolder;

import app.common.CollectionHelper;

import java.util.List;

import soltator.web.app.R;

public class VintageComparisonAdapter extends RecyclerView.Adapter {

    public final List<Vintage> vintages;

    public VintageComparisonAdapter(List<Vintage> vintages) {
        this.vintages = vintages;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return vintages != null ? vintages.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VintageViewHolder viewHolder = (VintageViewHolder) holder;
        // The Context is cast without a check, so the hosting Context must implement
        // VintageComparisonHost or binding throws ClassCastException.
        ErrorParser.bindVintageComparison(Long.valueOf(((VintageComparisonHost) viewHolder.itemView.getContext()).getSelectedVintageId()), vintages.get(position), viewHolder,
                ((VintageComparisonHost) viewHolder.itemView.getContext()).getMerchantPrices());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CollectionHelper.inflate(parent, R.layout.vintage_comparison_item_view, parent, false);
        return new VintageViewHolder(view);
    }
}
