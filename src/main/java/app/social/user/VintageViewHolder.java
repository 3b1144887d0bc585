/*
 * Holds every view of one matched wine card, found once by id when the row is created so binding
 * can set them directly. The view must come from a layout that holds these ids; any missing one
 * leaves its field null.
 */
package app.social.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/** A matched quick-compare row (layout compare_wine_item): the wine card with its ratings, foods and expert reviews. */
public class VintageViewHolder extends RecyclerView.ViewHolder {
    public final View clickArea, wishlistIcon, foodSection, foodLabel, expertSection, expertLabel, actionButton;
    public final ImageView wineImage;
    public final TextView wineName, regionCountry, wineryName, price, ratingAverage, ratingsCount;
    public final RatingBar ratingBar;
    /**
     * foodIcons and expertReviewsContainer are ViewGroups so that food icons and review views can
     * be added to them as children.
     */
    public final ViewGroup foodIcons, expertReviewsContainer;

    /**
     * Several fields differ from their ids: ratingAverage is R.id.rating, ratingBar is
     * R.id.review_rating, wishlistIcon is R.id.wishlist, actionButton is R.id.action, and
     * expertReviewsContainer is R.id.expert_ratings.
     */
    public VintageViewHolder(View itemView) {
        super(itemView);
        clickArea = itemView.findViewById(R.id.click_area);
        wineImage = itemView.findViewById(R.id.wine_image);
        wishlistIcon = itemView.findViewById(R.id.wishlist);
        wineName = itemView.findViewById(R.id.wine_name);
        regionCountry = itemView.findViewById(R.id.region_country);
        wineryName = itemView.findViewById(R.id.winery_name);
        price = itemView.findViewById(R.id.price);
        ratingAverage = itemView.findViewById(R.id.rating);
        ratingsCount = itemView.findViewById(R.id.ratings_count);
        ratingBar = itemView.findViewById(R.id.review_rating);
        foodSection = itemView.findViewById(R.id.food_section);
        foodLabel = itemView.findViewById(R.id.food_label);
        foodIcons = itemView.findViewById(R.id.food_icons);
        expertSection = itemView.findViewById(R.id.expert_section);
        expertLabel = itemView.findViewById(R.id.expert_label);
        expertReviewsContainer = itemView.findViewById(R.id.expert_ratings);
        actionButton = itemView.findViewById(R.id.action);
    }
}
