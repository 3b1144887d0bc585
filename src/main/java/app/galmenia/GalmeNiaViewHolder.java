/*
 * Holds direct references to the child views of one list item, looked up once when the holder is
 * created. Binding code can then set them without searching the view tree again. The fields are
 * public and final, and other classes read them directly; AnimationToggleListener uses the edit
 * label and the toggle button.
 */
package app.galmenia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.views.WhitneyTextView;

import soltator.web.app.R;

public class GalmeNiaViewHolder extends RecyclerView.ViewHolder {
	public final ImageView wineImage;
	public final ImageView profileImage;
	public final WhitneyTextView wineryName;
	public final WhitneyTextView wineName;
	public final WhitneyTextView regionCountry;
	public final WhitneyTextView rating;
	public final WhitneyTextView price;
	public final WhitneyTextView actionType;
	public final WhitneyTextView actionTime;
	public final ViewGroup personalInfoSection;
	public final WhitneyTextView reviewNote;
	public final RatingBar reviewRating;
	public final WhitneyTextView reviewDateLocationPrice;
	public final WhitneyTextView likesAndComments;
	/**
	 * AnimationToggleListener makes this VISIBLE at an animation's start. At the end it sets it to
	 * GONE if its alpha reached zero, so a faded label takes no space.
	 */
	public final WhitneyTextView editLabel;
	/**
	 * AnimationToggleListener makes this unclickable from an animation's start until its end.
	 */
	public final ImageView toggleButton;
	public final ImageView actionButton;
	public final ToggleButton wishlistToggle;
	public final View cellarContainer;
	public final WhitneyTextView cellarCount;
	public final ViewGroup expertRatingsContainer;
	public final ViewGroup expertRatings;
	public final WhitneyTextView personalNote;
	public final ImageView cellarAddButton;
	public final ImageView cellarRemoveButton;
	public final WhitneyTextView matchStatusTitle;
	public final WhitneyTextView matchStatusDescription;
	public final ImageView badge;
	public final View reviewLikesContainer;
	public final ToggleButton reviewLikeToggle;
	public final ToggleButton reviewCommentToggle;

	/**
	 * Each lookup searches itemView; an id missing from the inflated layout leaves its field null,
	 * so one holder can serve layouts that carry only some of these views. Every cast assumes the
	 * view has the named type, and a mismatch throws ClassCastException here at creation.
	 */
	public GalmeNiaViewHolder(View itemView) {
		super(itemView);
		
		ViewGroup root = (ViewGroup) itemView.findViewById(R.id.root);
		
		wineImage = (ImageView) itemView.findViewById(R.id.wine_image);
		profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
		wineryName = (WhitneyTextView) itemView.findViewById(R.id.winery_name);
		wineName = (WhitneyTextView) itemView.findViewById(R.id.wine_name);
		regionCountry = (WhitneyTextView) itemView.findViewById(R.id.region_country);
		rating = (WhitneyTextView) itemView.findViewById(R.id.rating);
		price = (WhitneyTextView) itemView.findViewById(R.id.price);
		actionType = (WhitneyTextView) itemView.findViewById(R.id.action_type);
		actionTime = (WhitneyTextView) itemView.findViewById(R.id.action_time);
		personalInfoSection = (ViewGroup) itemView.findViewById(R.id.personal_info_section);
		reviewNote = (WhitneyTextView) itemView.findViewById(R.id.review_note);
		reviewRating = (RatingBar) itemView.findViewById(R.id.review_rating);
		reviewDateLocationPrice = (WhitneyTextView) itemView.findViewById(R.id.review_date_location_price);
		likesAndComments = (WhitneyTextView) itemView.findViewById(R.id.likes_and_comments);
		editLabel = (WhitneyTextView) itemView.findViewById(R.id.edit);

		toggleButton = (ImageView) itemView.findViewById(R.id.toggle);
		actionButton = (ImageView) itemView.findViewById(R.id.action);
		wishlistToggle = (ToggleButton) itemView.findViewById(R.id.wishlist);
		// Typed as plain View, so any kind of view under this id is accepted.
		cellarContainer = itemView.findViewById(R.id.cellar);
		cellarCount = (WhitneyTextView) itemView.findViewById(R.id.cellar_count);
		expertRatingsContainer = (ViewGroup) itemView.findViewById(R.id.expert_ratings_container);
		expertRatings = (ViewGroup) itemView.findViewById(R.id.expert_ratings);
		personalNote = (WhitneyTextView) itemView.findViewById(R.id.personal_note);
		cellarAddButton = (ImageView) itemView.findViewById(R.id.cellar_add);
		cellarRemoveButton = (ImageView) itemView.findViewById(R.id.cellar_remove);
		matchStatusTitle = (WhitneyTextView) itemView.findViewById(R.id.match_status_title);
		matchStatusDescription = (WhitneyTextView) itemView.findViewById(R.id.match_status_description);
		badge = (ImageView) itemView.findViewById(R.id.badge);
		reviewLikesContainer = itemView.findViewById(R.id.review_likes_and_comments_container);
		reviewLikeToggle = (ToggleButton) itemView.findViewById(R.id.review_like);
		reviewCommentToggle = (ToggleButton) itemView.findViewById(R.id.review_comment);
	}

}
