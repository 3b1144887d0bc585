package app.vintages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/**
 * Views of one wine card in a band.
 */
public class VintageViewHolder extends RecyclerView.ViewHolder {
    public final View card;
    /** The bottle or label image, the view the wine page opens from. */
    public final ImageView imagePair;
    public final TextView wineName;
    public final TextView wineryName;
    public final TextView rating;
    public final TextView price;
    public final TextView availabilityLabel;
    public final View detailsContainer;
    public final View labelContainer;
    /** The top or a friend's review of the wine. */
    public final TextView review;

    public VintageViewHolder(View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.card);
        imagePair = itemView.findViewById(R.id.wine_image);
        wineName = itemView.findViewById(R.id.wine_name);
        wineryName = itemView.findViewById(R.id.winery_name);
        rating = itemView.findViewById(R.id.rating);
        price = itemView.findViewById(R.id.price);
        availabilityLabel = itemView.findViewById(R.id.availability_label);
        detailsContainer = itemView.findViewById(R.id.details_container);
        labelContainer = itemView.findViewById(R.id.label_container);
        review = itemView.findViewById(R.id.review_text);
    }
}
