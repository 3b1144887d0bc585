package app.actions;

import android.widget.RelativeLayout;

import app.image.StreamItem;

/** What a top-list screen does for the cards of its TopListAdapter. */
public interface TopListActions {
    /** A card's wishlist checkbox was toggled; item.wishlist is the new state. */
    void onWishlistChanged(StreamItem item, int position, RelativeLayout cardRoot);

    /** A review row was tapped: its activity and like count. */
    void onActivityLiked(long activityId, int likesCount);

    void onLikeMindedUserClicked(int vintageId);

    void pushForFriends();
}
