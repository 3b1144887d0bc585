/*
 * Holds the views of one cart row, looked up once from the row layout so the adapter can bind each
 * row without searching the view tree again.
 */
package app.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/** A cart row: a wine with its price, bottle count, quantity control and remove action. */
public class CartItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are final and set only in the constructor, so a holder keeps the same views
     * while RecyclerView reuses it for other rows.
     */
    public final TextView unavailableLabel;
    public final TextView wineryName;
    public final TextView wineName;
    public final TextView infoText;
    public final TextView subtitleText;
    public final TextView discountText;
    public final TextView noteText;
    public final View contentView;
    public final View controlsView;
    public final View actionView;
    public final View footerView;
    public final View container;
    public final ImageView thumbnailView;

    /**
     * Each of the thirteen fields is looked up by id in the inflated row; an id the layout lacks
     * leaves its field null.
     */
    public CartItemViewHolder(View view) {
        super(view);
        unavailableLabel = view.findViewById(R.id.unavailable_label);
        wineryName = view.findViewById(R.id.winery_name);
        wineName = view.findViewById(R.id.wine_name);
        infoText = view.findViewById(R.id.info_text);
        subtitleText = view.findViewById(R.id.subtitle_text);
        discountText = view.findViewById(R.id.discount_text);
        noteText = view.findViewById(R.id.note_text);
        contentView = view.findViewById(R.id.content);
        controlsView = view.findViewById(R.id.controls);
        actionView = view.findViewById(R.id.action);
        footerView = view.findViewById(R.id.footer);
        container = view.findViewById(R.id.container);
        thumbnailView = view.findViewById(R.id.thumbnail);
    }
}
