/*
 * Binds a user row in a RecyclerView and implements the follow, unfollow, request and
 * cancel-request actions shared with other screens. bind fills alias, avatar, background, badge
 * and description, then updateFollowButtons picks which of the two toggles to show from the user's
 * relationship and visibility. bindFollowListeners wires clicks that flip the in-memory
 * UserRelationship, redraw the toggles, send an analytics event and queue a FollowJob. The bulk
 * helpers apply the same decision rules across a list without touching any buttons, and
 * resolveVisibility reads the current user's own visibility from preferences and everyone else's
 * from the model.
 */
package app.social.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.soltator.databasemanager.othermodels.UserVisibility;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserRelationship;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.soltator.databasemanager.vivinomodels.WineImage;
import com.soltator.android.CoreApplication;

import app.common.ErrorParser;

import app.jobs.FollowJob;
import app.db.DatabaseHelper;
import app.galmenia.ProfileNavigatorHolder;
import app.media.ImageUrls;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.analytics.MarketEvent;
import app.images.ImageConfig;

import java.io.Serializable;
import java.util.List;

import soltator.web.app.R;

/**
 * Each view field is looked up once in the constructor and reused across binds as the RecyclerView
 * recycles this holder.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {
    public final ImageView backgroundImage;
    public final ImageView userImage;
    public final ToggleButton followButton;
    public final ToggleButton followRequestButton;
    public final TextView descriptionView;
    public final TextView aliasView;
    public final ImageView badgeImage;

    public UserViewHolder(View view) {
        super(view);
        this.aliasView = (TextView) view.findViewById(R.id.alias);
        this.descriptionView = (TextView) view.findViewById(R.id.description);
        this.backgroundImage = (ImageView) view.findViewById(R.id.background);
        this.userImage = (ImageView) view.findViewById(R.id.user);
        this.badgeImage = (ImageView) view.findViewById(R.id.badge);
        this.followButton = (ToggleButton) view.findViewById(R.id.follow);
        this.followRequestButton = (ToggleButton) view.findViewById(R.id.follow_request);
    }

    /**
     * Loads the User from the DAO by id and delegates to bind; if the DAO yields no user, bind
     * takes its null path and the row shows blank with both follow toggles hidden.
     */
    public void bindById(FragmentActivity fragmentActivity, DoneCallback doneCallback, long userId, String description) {
        bind(fragmentActivity, doneCallback, DatabaseHelper.getUserDao().load(Long.valueOf(userId)), description);
    }

    /**
     * Renders user into this row and wires the row and toggle clicks; the row click opens the
     * profile for user.getId(), and doneCallback is handed to the follow toggle's listener, which
     * calls it after each follow or unfollow.
     */
    public void bind(final FragmentActivity activity, final DoneCallback doneCallback, final User user, final String description) {
        // These resets run before the null check because holders are recycled; otherwise a null
        // user would keep the previous row's alias, background, badge, description and click.
        this.aliasView.setText("");
        this.backgroundImage.setImageDrawable(null);
        // 8 is View.GONE: the badge stays hidden unless a featured or premium rule below shows it.
        this.badgeImage.setVisibility(8);
        this.descriptionView.setText(null);
        this.itemView.setOnClickListener(null);

        // A null user also hides both toggles and drops their listeners, so a recycled row can't
        // act on the previous user.
        if (user == null) {
            UserViewHolder.updateFollowButtons(null, followButton, followRequestButton);
            followButton.setOnClickListener(null);
            followRequestButton.setOnClickListener(null);
            return;
        }

        this.aliasView.setText(user.getAlias());
        // The avatar gets a placeholder first, then the large image if one exists.
        UserViewHolder.loadUserImage(user, this.userImage);

        String background_image_id = user.getBackground_image_id();
        // Without a background image id nothing is loaded, and the background stays empty from the
        // reset above.
        if (background_image_id != null) {
            RequestCreator imageRequest = Picasso.get().load(ImageUrls.forImageId(background_image_id));
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.into(this.backgroundImage, null);
        }

        // Featured wins over premium: a featured premium user shows only the featured badge. 0 is
        // View.VISIBLE.
        if (user.getIs_featured()) {
            badgeImage.setVisibility(0);
            badgeImage.setImageResource(R.drawable.badge_big_featured);
        } else if (MainApplication.isPremiumEnabled() && user.getPremiumSubscription() != null) {
            SubscriptionName subscriptionName = user.getPremiumSubscription().getName();

            if (SubscriptionName.Premium.equals(subscriptionName) || SubscriptionName.Premium_Trial.equals(subscriptionName)) {
                badgeImage.setVisibility(0);
                badgeImage.setImageResource(R.drawable.badge_big_premium);
            }
        }

        this.descriptionView.setText(description);

        this.itemView.setOnClickListener(v -> ProfileNavigatorHolder.open(activity, user.getId(), null));

        // Buttons are set to the current relationship before listeners are attached; the listeners
        // then redraw them themselves after each click.
        UserViewHolder.updateFollowButtons(user, followButton, followRequestButton);

        UserViewHolder.bindFollowListeners(doneCallback, user, followButton, followRequestButton);
    }

    /**
     * Set buttons visibility and checked state.
     *
     * @param theUser         to render buttons for.
     * @param theFollowButton the follow toggle button.
     * @param theFollowRequestButton the follow request button.
     */
    public static void updateFollowButtons(final User theUser, ToggleButton theFollowButton, ToggleButton theFollowRequestButton) {
        // Both toggles start hidden, so a null user or the current user ends with neither shown.
        theFollowButton.setVisibility(View.GONE);
        theFollowRequestButton.setVisibility(View.GONE);

        if (theUser != null) {
            // No follow controls on your own row.
            if (theUser.getId() == CoreApplication.getCurrentUserId()) {
                return;
            }

            UserVisibility userVisibility = UserViewHolder.resolveVisibility(theUser);

            UserRelationship userRelationship = theUser.getUserRelationship();

            // A missing relationship counts as neither requested nor followed.
            final boolean isRequested = userRelationship != null ? userRelationship.getFollow_requested() : false;
            final boolean isFollowing = userRelationship != null ? userRelationship.getIs_followed_by_me() : false;

            // For any other user exactly one toggle becomes visible, chosen in this order: a
            // pending request shows the request toggle checked; following shows the follow toggle
            // checked; a known visibility other than authorized shows the follow toggle unchecked;
            // a null or authorized visibility shows the request toggle unchecked. Example: an
            // authorized-visibility user with no relationship gets an unchecked request toggle.
            if (isRequested) {
                theFollowRequestButton.setChecked(true);
                theFollowRequestButton.setVisibility(View.VISIBLE);
            } else if (isFollowing) {
                theFollowButton.setChecked(true);
                theFollowButton.setVisibility(View.VISIBLE);
            } else if (userVisibility != null && !userVisibility.equals(UserVisibility.authorized)) {
                theFollowButton.setChecked(false);
                theFollowButton.setVisibility(View.VISIBLE);
            } else {
                theFollowRequestButton.setChecked(false);
                theFollowRequestButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Bind the listener to each of the specified buttons, responsible for updating local and remote models.
     *
     * @param doneCallback           to call on done.
     * @param theUser                to render buttons for.
     * @param theFriendButton        the follow button
     * @param theFriendRequestButton the follow request button
     */
    public static void bindFollowListeners(final DoneCallback doneCallback, final User theUser, final ToggleButton theFriendButton, final ToggleButton theFriendRequestButton) {
        // ToggleButton flips its checked state before calling the click listener, so the
        // early-exit paths flip it back to undo the visual change when nothing was done.
        theFriendButton.setOnClickListener(view -> ErrorParser.run(view.getContext(), () -> {
            if (!ErrorParser.isLoggedIn()) {
                ErrorParser.showLoginRequired();
                theFriendButton.setChecked(!theFriendButton.isChecked());
                return;
            }
            if (theUser == null) {
                return;
            }
            UserRelationship userRelationship = theUser.getUserRelationship();
            // Without a relationship there is no flag to change, so the click is undone and
            // nothing is sent.
            if (userRelationship == null) {
                theFriendButton.setChecked(!theFriendButton.isChecked());
                return;
            }
            // The model flag is flipped first and updateFollowButtons redraws both toggles from
            // it, so what shows follows the model rather than the toggle's own state; for example,
            // unfollowing an authorized-visibility user swaps the follow toggle for an unchecked
            // request toggle.
            userRelationship.setIs_followed_by_me(!userRelationship.getIs_followed_by_me());

            updateFollowButtons(theUser, theFriendButton, theFriendRequestButton);

            // On follow the cached follower count goes up by one and a FOLLOW job is queued; on
            // unfollow it goes down by one with an UNFOLLOW job. Both send the same analytics
            // event, told apart by its Action value.
            final UserStatistics userStatistics = theUser.getUserStatistics();
            if (userRelationship.getIs_followed_by_me()) {
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Follow"});
                CoreApplication.getCurrentUserId();
                MainApplication.jobManager.addJobInBackground(new FollowJob(theUser.getId(), FollowJob.Type.FOLLOW));
                if (userStatistics != null) {
                    userStatistics.setFollowers_count(userStatistics.getFollowers_count() + 1);
                }
            } else {
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Unfollow"});
                CoreApplication.getCurrentUserId();
                MainApplication.jobManager.addJobInBackground(new FollowJob(theUser.getId(), FollowJob.Type.UNFOLLOW));
                if (userStatistics != null) {
                    userStatistics.setFollowers_count(userStatistics.getFollowers_count() - 1);
                }
            }

            // doneCallback is called only after a follow or unfollow was applied, not on the early
            // exits.
            doneCallback.onDone();
        }));

        // The request toggle follows the same steps on follow_requested, queuing REQUESTED or
        // UNREQUEST jobs; it leaves follower counts alone and doesn't call doneCallback.
        theFriendRequestButton.setOnClickListener(view -> ErrorParser.run(view.getContext(), () -> {
            if (!ErrorParser.isLoggedIn()) {
                ErrorParser.showLoginRequired();
                theFriendRequestButton.setChecked(!theFriendRequestButton.isChecked());
                return;
            }
            if (theUser == null) {
                return;
            }

            final UserRelationship userRelationship = theUser.getUserRelationship();
            if (userRelationship == null) {
                theFriendRequestButton.setChecked(!theFriendRequestButton.isChecked());
                return;
            }
            userRelationship.setFollow_requested(!userRelationship.getFollow_requested());

            updateFollowButtons(theUser, theFriendButton, theFriendRequestButton);

            if (userRelationship.getFollow_requested()) {
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Request to follow"});
                CoreApplication.getCurrentUserId();
                MainApplication.jobManager.addJobInBackground(new FollowJob(theUser.getId(), FollowJob.Type.REQUESTED));
            } else {
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Cancel request"});
                CoreApplication.getCurrentUserId();
                MainApplication.jobManager.addJobInBackground(new FollowJob(theUser.getId(), FollowJob.Type.UNREQUEST));
            }
        }));
    }

    /**
     * Called by the follow toggle's listener after the model has been changed and a job queued.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Returns the visibility that decides between following directly and requesting. For the
     * current user it indexes UserVisibility.values() with the stored preference; a missing key
     * gives Integer.MIN_VALUE, and that or any other out-of-range index throws, is caught, and
     * yields null. Other users report their model visibility, and a null user yields null.
     */
    public static UserVisibility resolveVisibility(final User theUser) {
        if (theUser != null) {
            if (MainApplication.isCurrentUser(theUser)) {
                try {
                    final int visibilityValue = MainApplication.getPreferences().getInt("pref_key_activity_visibility", Integer.MIN_VALUE);
                    return UserVisibility.values()[visibilityValue];
                } catch (Exception e) {
                    // ignore
                }
            } else {
                return theUser.getVisibility();
            }
        }
        return null;
    }

    /**
     * True when a follow request is pending or the resolved visibility is authorized; false for a
     * null user. Example: a user with no relationship and authorized visibility gives true, and
     * the same user with null visibility gives false.
     */
    public static boolean isRequestedOrAuthorized(final User theUser) {
        boolean isRequestedOrAuthorized = false;
        if (theUser != null) {
            final UserVisibility userVisibility = resolveVisibility(theUser);
            final UserRelationship userRelationship = theUser.getUserRelationship();
            final boolean isRequested = userRelationship != null ? userRelationship.getFollow_requested() : false;
            if (isRequested || UserVisibility.authorized.equals(userVisibility)) {
                isRequestedOrAuthorized = true;
            }
        }
        return isRequestedOrAuthorized;
    }

    /**
     * Go through the list of {@link User} and update their follow status.
     *
     * @param theUsers  to process
     * @param theHostFa fragment activity
     */
    public static void applyBulkFollowState(List<User> theUsers, final FragmentActivity theHostFa) {
        // The login check happens once for the whole list; when logged out nothing changes for any
        // user.
        if (!ErrorParser.isLoggedIn()) {
            ErrorParser.showLoginRequired();
            return;
        }
        // Each user is classified in the same order as updateFollowButtons: a pending request is
        // cancelled, otherwise a followed user is unfollowed. A user with both flags set is only
        // unrequested.
        if (theUsers != null) {
            for (final User user : theUsers) {
                boolean unfollow = false;
                boolean unrequest = false;
                boolean follow = false;

                final UserVisibility userVisibility = UserViewHolder.resolveVisibility(user);

                final UserRelationship userRelationship = user.getUserRelationship();
                final boolean isRequested = userRelationship != null ? userRelationship.getFollow_requested() : false;
                final boolean isFollowing = userRelationship != null ? userRelationship.getIs_followed_by_me() : false;

                if (isRequested) {
                    // un-request
                    unrequest = true;
                } else if (isFollowing) {
                    // un-follow
                    unfollow = true;
                } else if (userVisibility != null && !userVisibility.equals(UserVisibility.authorized)) {
                    // follow
                    follow = true;
                }

                if (follow || unrequest || unfollow) {
                    // Each action runs through ErrorParser.run with the host activity, and a
                    // missing relationship makes it a no-op; the job is queued only when the
                    // flipped flag ends up cleared.
                    if (unrequest) {
                        ErrorParser.run(theHostFa, () -> {
                            if (userRelationship == null) {
                                return;
                            }
                            userRelationship.setFollow_requested(!userRelationship.getFollow_requested());

                            if (!userRelationship.getFollow_requested()) {
                                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Cancel request"});
                                CoreApplication.getCurrentUserId();
                                MainApplication.jobManager.addJobInBackground(new FollowJob(user.getId(), FollowJob.Type.UNREQUEST));
                            }
                        });
                    }
                    if (unfollow) {
                        ErrorParser.run(theHostFa, () -> {
                            if (userRelationship == null) {
                                return;
                            }
                            // Unfollowing also lowers the cached follower count by one, as the
                            // single-button path does.
                            userRelationship.setIs_followed_by_me(!userRelationship.getIs_followed_by_me());

                            final UserStatistics userStatistics = user.getUserStatistics();
                            if (!userRelationship.getIs_followed_by_me()) {
                                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Unfollow"});
                                CoreApplication.getCurrentUserId();
                                MainApplication.jobManager.addJobInBackground(new FollowJob(user.getId(), FollowJob.Type.UNFOLLOW));
                                if (userStatistics != null) {
                                    userStatistics.setFollowers_count(userStatistics.getFollowers_count() - 1);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns true when every user has a pending request or is followed, false as soon as one has
     * neither. A null list gives false, an empty list true. Example: [followed, requested] gives
     * true; [followed, no relationship] gives false.
     */
    public static boolean areAllUnfollowed(List<User> theUsers) {
        if (theUsers != null) {
            for (final User user : theUsers) {

                // a user that is neither requested nor followed ends the check
                boolean theConditionsAreMet = false;

                final UserRelationship userRelationship = user.getUserRelationship();

                final boolean isRequested = userRelationship != null ? userRelationship.getFollow_requested() : false;
                final boolean isFollowing = userRelationship != null ? userRelationship.getIs_followed_by_me() : false;

                if (isRequested) {
                    theConditionsAreMet = true;
                } else if (isFollowing) {
                    theConditionsAreMet = true;
                }

                if (theConditionsAreMet) {
                    continue;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public static void applyBulkFollowToggle(List<User> theUsers, final FragmentActivity theHostFa) {
        // Logged-out callers get the login prompt and no user is touched.
        if (!ErrorParser.isLoggedIn()) {
            ErrorParser.showLoginRequired();
            return;
        }

        if (theUsers != null) {
            for (final User user : theUsers) {
                boolean request = false;
                boolean follow = false;

                final UserVisibility userVisibility = UserViewHolder.resolveVisibility(user);

                final UserRelationship userRelationship = user.getUserRelationship();
                final boolean isRequested = userRelationship != null ? userRelationship.getFollow_requested() : false;
                final boolean isFollowing = userRelationship != null ? userRelationship.getIs_followed_by_me() : false;

                // users already requested or followed are left as they are
                if (!isRequested && !isFollowing) {
                    // Users with a known visibility other than authorized are followed directly;
                    // authorized or unresolved visibility gets a follow request, matching which
                    // toggle updateFollowButtons would show unchecked.
                    if (userVisibility != null && !userVisibility.equals(UserVisibility.authorized)) {
                        // follow
                        follow = true;
                    } else {
                        // request to follow
                        request = true;
                    }
                }

                // A request flips follow_requested and, since it was false, queues REQUESTED with
                // its analytics event; a user without a relationship is skipped inside the action.
                if (request) {
                    ErrorParser.run(theHostFa, () -> {
                        if (userRelationship == null) {
                            return;
                        }
                        userRelationship.setFollow_requested(!userRelationship.getFollow_requested());

                        if (userRelationship.getFollow_requested()) {
                            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Request to follow"});
                            CoreApplication.getCurrentUserId();
                            MainApplication.jobManager.addJobInBackground(new FollowJob(user.getId(), FollowJob.Type.REQUESTED));
                        }
                    });
                }
                // A direct follow flips is_followed_by_me, queues FOLLOW and raises the cached
                // follower count by one.
                if (follow) {
                    ErrorParser.run(theHostFa, () -> {
                        if (userRelationship == null) {
                            return;
                        }
                        userRelationship.setIs_followed_by_me(!userRelationship.getIs_followed_by_me());

                        final UserStatistics userStatistics = user.getUserStatistics();
                        if (userRelationship.getIs_followed_by_me()) {
                            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.FOLLOW_FRIENDS_ACTIVATIONS_FOLLOW, new Serializable[]{"Action", "Follow"});
                            CoreApplication.getCurrentUserId();
                            MainApplication.jobManager.addJobInBackground(new FollowJob(user.getId(), FollowJob.Type.FOLLOW));
                            if (userStatistics != null) {
                                userStatistics.setFollowers_count(userStatistics.getFollowers_count() + 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The placeholder is set before loading so a recycled view never keeps the previous user's
     * avatar, and it stays when there is no image or no large variation. Otherwise Picasso fits
     * and center-crops the large URL and applies the shared user-image transformation.
     */
    public static void loadUserImage(User theUser, ImageView theUserImageView) {
        theUserImageView.setImageDrawable(ImageConfig.placeholderDrawable());
        WineImage wineImage = theUser.getWineImage();
        if (wineImage != null && wineImage.getVariation_large() != null) {
            RequestCreator imageRequest = Picasso.get().load(wineImage.getVariation_large());
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.transform(ImageConfig.userImageTransformation);
            imageRequest.into(theUserImageView, null);
        }
    }
}
