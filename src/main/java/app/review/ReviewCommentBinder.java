package app.review;

import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.views.SpannableTextView;

/** Writes a review row's reviewer name and rating. */
public class ReviewCommentBinder {
    public final FragmentActivity activity;

    public ReviewCommentBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Shows the reviewer's alias and the stars of the review. */
    public void bind(FragmentActivity activity, SpannableTextView nameView, Review review, RatingBar ratingBar, long currentUserId, String vintageYear) {
        User user = review.getReview_user();
        nameView.setText(user != null && user.getAlias() != null ? user.getAlias() : "");
        ratingBar.setRating(review.getRating() != null ? review.getRating() : 0f);
    }
}
