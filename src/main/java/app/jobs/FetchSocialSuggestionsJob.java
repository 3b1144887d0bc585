/*
 * Fetches the current user's Facebook friends from the backend and runs two independent filters
 * over the same list. The wine pass picks one friend, saves up to five of that friend's recent
 * vintages in a database transaction and posts an ActivitySuggestion. The user pass collects
 * unfollowed friends and posts UserSuggestions. Both passes skip friends whose id is in the
 * dismissed-cards preference set, and each posts nothing when too few candidates remain.
 */
package app.jobs;

import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.othermodels.UserVisibility;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.SocialNetwork;
import com.android.vivino.restmanager.jsonModels.LastActivity;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.facebook.AccessToken;
import com.soltator.android.CoreApplication;

import app.db.DatabaseHelper;
import app.jobs.events.ActivitySuggestion;
import app.jobs.events.UserSuggestions;
import app.location.AccountHelper;
import app.location.ActivityStore;
import app.location.VintageHelper;
import app.common.ErrorParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import retrofit2.Response;

/**
 * Builds up to two suggestions from the user's Facebook friends: one friend's recent wines, and a
 * list of friends not yet followed. Both are posted sticky, so a feed that subscribes later (on
 * the first start) still gets them.
 */
public class FetchSocialSuggestionsJob extends SoltatorJob {

    public static final String TAG5 = FetchSocialSuggestionsJob.class.getSimpleName();
    public final boolean suggestWines, suggestUsers;

    public FetchSocialSuggestionsJob(boolean suggestWines, boolean suggestUsers) {
        super(2, FetchSocialSuggestionsJob.class.getSimpleName());
        this.suggestWines = suggestWines;
        this.suggestUsers = suggestUsers;
    }

    @Override public void onRun() throws Throwable {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Without a Facebook login there is no token for the friends call, so the job ends quietly
        // and nothing is posted.
        if(accessToken == null) {
            return;
        }

        String userId = MainApplication.getPreferences().getString("facebook_user_id", null);

        // Friend ids are stored as strings here, hence the String.valueOf lookups below; an empty
        // set is used when the preference is absent.
        Set<String> dismissedCardsIds = MainApplication.getPreferences().getStringSet("dismissed_cards_wines", new HashSet<String>());

        // An unsuccessful response ends the run, while an IOException from execute propagates to
        // the inherited retry policy, which cancels the job and posts JobFailed.
        Response userResponse = getGoRestApi().getSocialFriends(SocialNetwork.facebook, userId, accessToken.getToken()).execute();

        if(!userResponse.isSuccessful()) {
            Log.w(TAG5, "Unsuccessful response");
            return;
        }

        List<UserBackend> userBackendList = (List<UserBackend>) userResponse.body();

        UserBackend highestActivityNonFollowedUser = null;

        // A friend qualifies when they have a last activity, are not the current user, are not
        // followed, were active in the last seven days, have visibility all, have at least three
        // ratings and have no dismissed card; among qualifiers the latest occurred_at wins.
        // Example: qualifiers active two days ago and one day ago leave the one-day friend.
        if(suggestWines && !userBackendList.isEmpty()) { //last activities.

            for(UserBackend friend : userBackendList) {

                LastActivity l = friend.last_activity;

                if(l != null) {
                    if(friend.getId() != CoreApplication.getCurrentUserId()) {
                        Date date7DaysAgo = new Date(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS));
                        // Missing statistics count as zero ratings, which fails the three-rating
                        // test.
                        int ratingsCount = friend.statistics != null ? friend.statistics.getRatings_count() : 0;
                        boolean cardDismissed = dismissedCardsIds.contains(String.valueOf(friend.getId()));

                        String ratingsCountText = "ratingsCount: " + ratingsCount;
                        String visibilityText = "visibility: " + friend.getVisibility();
                        String occurredAtText = "occuredAt: " + l.occurred_at;
                        String followedText = "isFollowedByMe: " + friend.relationship.getIs_followed_by_me();
                        String cardDismissedText = "cardDismissed: " + cardDismissed;

                        if(!friend.relationship.getIs_followed_by_me()) { //not already followed.
                            if(l.occurred_at.after(date7DaysAgo)) { //seen within 7 days.
                                if(friend.getVisibility() == UserVisibility.all) { //user has visibility 'all'.

                                    if(ratingsCount >= 3) {
                                        if(!cardDismissed) {
                                            //activity is more recent, or highest activity user is not set (otherwise NPE)
                                            if (highestActivityNonFollowedUser == null || l.occurred_at.after(highestActivityNonFollowedUser.last_activity.occurred_at)) {
                                                highestActivityNonFollowedUser = friend;
                                            } else {
                                                //noop this user's activity is less recent.
                                            }
                                        } else {
                                            //noop this card has been dismissed.
                                        }
                                    } else {
                                        //noop a min of 3 ratings needed.
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if(highestActivityNonFollowedUser != null) {

                Response activityResponse = getGoRestApi().getUserLatestActivities(Long.toString(highestActivityNonFollowedUser.getId()), 0, 20).execute();

                List<Long> suggestionVintageIds = new ArrayList<>();

                // The saves below share one transaction; markTransactionSuccessful is reached only
                // if the loop finishes without throwing, and endTransaction runs in finally either
                // way.
                DatabaseHelper.beginTransaction();

                try {

                    // An unsuccessful response becomes an empty list, so no vintage ids are
                    // collected and no suggestion is posted.
                    for(ActivityItem activityItem : activityResponse.isSuccessful() ? (List<ActivityItem>) activityResponse.body() : new ArrayList<ActivityItem>()) {

                        if(activityItem.object_type != ActivityObjectType.user_vintage) {
                            continue;
                        }

                        UserVintageBackend userVintageBackback = (UserVintageBackend) activityItem.getObject();

                        // Activities by another user are saved as that user's user vintage; an
                        // activity by the current user only persists the vintage itself.
                        if(activityItem.subject_id != CoreApplication.getCurrentUserId()) {
                            AccountHelper.saveUserVintageForUser(userVintageBackback, activityItem.subject_id, false);
                        } else {
                            VintageHelper.persistVintage(userVintageBackback.vintage);
                        }

                        suggestionVintageIds.add(userVintageBackback.getVintage_id());

                        if(suggestionVintageIds.size() == 5) { //max vintages insert
                            break;
                        }
                    }

                    DatabaseHelper.markTransactionSuccessful();
                } finally {
                    DatabaseHelper.endTransaction();
                }

                // At least three ids are needed; for example, a friend with two rated vintages
                // among the fetched activities yields no card. The ids are stored in ActivityStore
                // before the sticky post.
                if(suggestionVintageIds.size() > 2) {
                    ActivityStore.saveActivityIds(suggestionVintageIds);
                    ActivitySuggestion suggestion = new ActivitySuggestion(ErrorParser.parseUser(highestActivityNonFollowedUser), suggestionVintageIds, highestActivityNonFollowedUser.last_activity);
                    EventBus.getDefault().postSticky(suggestion);
                }
            }
        }

        // Needs at least three friends to start and at least three candidates at the end. Unlike
        // the wine pass there is no recency, visibility, rating or current-user check, and every
        // qualifying friend is added, not just three. Example: five friends with activity, two
        // followed and none dismissed, give three suggestions and a post.
        if(suggestUsers && !userBackendList.isEmpty() && userBackendList.size() >= 3) {

            List<User> userSuggestions = new ArrayList<>(3);

            for(UserBackend b : userBackendList) {

                if(b.last_activity != null) {

                    boolean cardDismissed = dismissedCardsIds.contains(String.valueOf(b.getId()));

                    String followedText = "isFollowedByMe: " + b.relationship.getIs_followed_by_me();
                    String cardDismissedText = "cardDismissed: " + cardDismissed;

                    if(!b.relationship.getIs_followed_by_me()) {
                        if(!cardDismissed) {
                            userSuggestions.add(ErrorParser.parseUser(b));
                        }
                    }
                }
            }

            if(userSuggestions.size() >= 3) {
                UserSuggestions userSuggestionEvent = new UserSuggestions(userSuggestions);
                EventBus.getDefault().postSticky(userSuggestionEvent);
            }
        }
    }
}
