package app.social.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/** A quick-compare row whose scan has no wine yet (layout compare_wine_item_empty): the photo and its status. */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public final View clickArea, actionButton;
    public final ImageView wineImage;
    public final TextView statusText;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        clickArea = itemView.findViewById(R.id.click_area);
        wineImage = itemView.findViewById(R.id.wine_image);
        statusText = itemView.findViewById(R.id.status_text);
        actionButton = itemView.findViewById(R.id.action);
    }
}
