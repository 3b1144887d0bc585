/*
 * Saves a review locally when the job is constructed and synchronizes it with the backend when the
 * job runs. The constructor inserts the review, updates or creates the user's wine-style record
 * for the wine's style, and keeps only local ids plus the note and rating. onRun reloads both rows
 * by those ids, creates the remote user vintage if needed, creates the remote review and links the
 * ids. It then refreshes the style, its rankings and the user vintage from the backend. A cancel
 * deletes the local review.
 */
package app.jobs;

import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineDao;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.soltator.android.CoreApplication;

import app.api.ApiProvider;
import app.data.ranking.RankingStore;
import app.db.DatabaseHelper;
import app.jobs.events.UserWineStylesLoaded;
import app.jobs.events.UserVintageSaved;
import app.jobs.events.VintagesUpdated;
import app.jobs.events.WineVintageUpdated;
import app.location.AccountHelper;
import app.model.ids.TimestampId;
import app.network.NetworkUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.AbstractDao;
import retrofit2.Response;
import org.greenrobot.eventbus.EventBus;

/**
* This job creates the review.
* 1. Creates the review at the backend.
* 2. Updates local review with the returned review id.
* 3. Updates local user vintage with the local review.
* 4. Notifies that user vintages have changed.
*/
public class SaveReviewJob extends BaseSyncJob {

    public static final String TAG = SaveReviewJob.class.getSimpleName();

    /**
     * Local keys, not entities: onRun reloads the rows so it works on their state at run time, and
     * a deleted row makes the run a no-op or a logged error.
     */
    public final long localReviewId;
    public final Long userVintageLocalId;
    public final String note;
    public final float rating;

    /**
     * Average rating of the stored reviews for wines of the given style.
     * @param styleId style of the wines
     * @return the average rating, 0 when there are no reviews
     */
    public static float averageRatingForStyle(long styleId){

        // Only reviews attached to a user vintage count. The query joins each review to its
        // vintage by VintageId and the vintage to its wine by Wine_id, keeping wines of this
        // style.
        QueryBuilder queryBuilder = DatabaseHelper.getReviewDao().queryBuilder();
        queryBuilder.where(ReviewDao.Properties.User_vintage_id.isNotNull());
        Join wineJoin = queryBuilder.join(queryBuilder.join(ReviewDao.Properties.VintageId, Vintage.class, VintageDao.Properties.Id),
                VintageDao.Properties.Wine_id, Wine.class, WineDao.Properties.Id);
        wineJoin.where(WineDao.Properties.Style_id.eq(Long.valueOf(styleId)));
        List<Review> reviewList = queryBuilder.list();

        int reviewCount = reviewList.size();
        float average = 0f;

        // The sum is divided by the count only when there are reviews, so an empty style returns 0
        // instead of NaN. Example: ratings 4.0, 3.5 and 5.0 give 12.5 / 3 ≈ 4.17.
        if(reviewCount > 0){
            for(Review r : reviewList){
                average+=r.getRating();
            }
            average = average/reviewCount;
        }

        return average;
    }

    public SaveReviewJob(UserVintage userVintage, final Review review ) {
        super(QUEUE_2, 2);

        // Copied now, so onRun sends the values the caller passed even if the stored review
        // changes before the job runs.
        this.note = review.getNote();
        this.rating = review.getRating();

        //insert review.
        DatabaseHelper.getReviewDao().insertOrReplace(review);

        this.userVintageLocalId = userVintage.getLocal_id();

        // The user vintage must already be stored under its local id. Because the review was
        // inserted just above, the style average below counts it when its user vintage id and
        // vintage match the style.
        UserVintage uv = DatabaseHelper.getUserVintageDao().load(userVintageLocalId);

        if(uv.getLocal_vintage() != null && uv.getLocal_vintage().getLocal_wine() != null && uv.getLocal_vintage().getLocal_wine().getStyle_id() != null) {

            QueryBuilder styleQuery = DatabaseHelper.getUserWineStyleDao().queryBuilder();
            styleQuery.where(UserWineStyleDao.Properties.Style_id.eq(uv.getLocal_vintage().getLocal_wine().getStyle_id()),
                    UserWineStyleDao.Properties.User_id.eq(Long.valueOf(ApiProvider.getInstance().getUserId())));
            // limit(1) keeps unique() from failing when several rows exist for this style and
            // user.
            styleQuery.limit(1);
            UserWineStyle userStyle = (UserWineStyle) styleQuery.unique();

            if(userStyle == null) { //create a new UserWineStyle record.

                QueryBuilder<UserWineStyle> highestQuery = DatabaseHelper.getUserWineStyleDao().queryBuilder();
                highestQuery.orderDesc(UserWineStyleDao.Properties.Local_id);
                highestQuery.limit(1);
                UserWineStyle highestLocalIdWineStyle = highestQuery.unique();

                // Local ids are allocated as the highest existing one plus one, or 1 on an empty
                // table; for example, a highest local id of 7 gives 8.
                long localId = 1;

                if(highestLocalIdWineStyle != null) {
                    localId = highestLocalIdWineStyle.getLocal_id() + 1;
                }

                // A first review of this style seeds the record with this review's rating.
                userStyle = new UserWineStyle(localId,
                        uv.getLocal_vintage().getLocal_wine().getStyle_id(),
                        1L,
                        ApiProvider.getInstance().getUserId(),
                        1,
                        review.getRating(),
                        null,
                        null);
            } else {
                // The count is bumped by one, while the average is recomputed from all stored
                // reviews of the style rather than updated incrementally.
                userStyle.setRatings_count(userStyle.getRatings_count()+1);

                float averageRating = averageRatingForStyle(uv.getLocal_vintage().getLocal_wine().getStyle_id());
                userStyle.setRatings_average(averageRating);
            }

            DatabaseHelper.getUserWineStyleDao().insertOrReplace(userStyle);
        }

        // Read after the insert, so a key assigned by insertOrReplace is captured.
        this.localReviewId = review.getLocal_id();

        // Posted at once only for a user vintage without a remote id while online; onRun posts it
        // again after the remote user vintage exists.
        if(userVintage.getId() == null && NetworkUtils.isOnline()){
            EventBus.getDefault().post(new UserVintageSaved(userVintage.getLocal_id()));
        }
    }

    @Override public void onCancel(int cancelReason, Throwable throwable) {
        Log.e(TAG, "cancelled");

        // A cancelled save removes the review the constructor inserted, if it still exists.
        Review review = DatabaseHelper.getReviewDao().load(localReviewId);

        if(review != null) {
            review.delete();
        }
    }

    @Override public void onRun() throws Throwable {

        Review review = DatabaseHelper.getReviewDao().load(localReviewId);

        if(review != null) {
            UserVintage userVintage = DatabaseHelper.getUserVintageDao().load(userVintageLocalId);

            if(userVintage == null) {
                return;
            }

            ReviewBackend remote = null;

            // No remote id means the user vintage was never uploaded; this branch uploads it with
            // its place, label scan, price and note before creating the review.
            if(userVintage.getId() == null) {

                Price price = null;

                if(userVintage.getLocal_price() != null) {
                    price = new Price(userVintage.getLocal_price());
                }

                //need to add wine so we have a user vintages object to attach our review to!
                Long label_scan_id = userVintage.getLabelScan() != null ? userVintage.getLabelScan().getId() : null;
                Response r = getGoRestApi().addWine( //add to my wines
                        CoreApplication.getCurrentUserId(),
                        review.getVintageId(),
                        new AddWineBody(userVintage.getPlace(), label_scan_id, price, userVintage.getPersonal_note())).execute();

                // If adding the wine fails, the run throws so the job can be run again.
                if(!r.isSuccessful()) {
                    throw new Throwable("addWine returned " + r.code());
                }

                if(r.isSuccessful()) {

                    UserVintageBackend userVintageBackend = (UserVintageBackend) r.body();

                    // The backend object takes over the local row: it gets the local id and the
                    // drinking window, and copyLocalFields keeps fields that exist only on the
                    // device, before saveUserVintage and update write it.
                    userVintageBackend.setLocal_id(userVintage.getLocal_id());
                    userVintageBackend.setDrinkingWindow(userVintage.getDrinkingWindow());
                    SaveDrinkingWindowJob.copyLocalFields(userVintage, userVintageBackend);

                    AccountHelper.saveUserVintage(userVintageBackend);

                    userVintageBackend.update();
                    // The refresh is needed so userVintage.getId() returns the new remote id used
                    // by createReview.
                    userVintage.refresh();

                    Response response = getGoRestApi().createReview(userVintage.getId(), rating, note).execute();

                    if(response.isSuccessful()) {
                        remote = (ReviewBackend) response.body();
                    }

                    // Posted whether or not createReview succeeded. If it failed, the throw
                    // follows; a later run finds the remote id and takes the else branch, so the
                    // wine is not added twice.
                    EventBus.getDefault().post(new UserVintageSaved(userVintage.getLocal_id()));
                    if(!response.isSuccessful()) {
                        throw new Throwable("createReview returned " + response.code());
                    }
                }

            } else {

                Response response = getGoRestApi().createReview(userVintage.getId(), rating, note).execute();

                if(response.isSuccessful()) {
                    remote = (ReviewBackend) response.body();
                } else {
                    throw new Throwable("createReview returned " + response.code());
                }
            }

            // remote is set only when a createReview call succeeded.
            if(remote != null) {

                Response response = null;

                // The full review is fetched only to update rankings; a network failure here is
                // ignored and the ids are still linked below.
                try {
                    response = ApiProvider.getInstance().getGoRestApi().getReview(remote.getId()).execute();
                }  catch (IOException e) { //don't handle at all - let's ignore this call silently.
                }

                if(response != null && response.isSuccessful()) {
                    ReviewBackend b = (ReviewBackend) response.body();

                    // Given the local id so RankingStore.updateRanking applies to this review's
                    // row; the review is reloaded afterwards to pick up what that call stored.
                    b.setLocal_id(localReviewId);

                    if (userVintage.getLocal_vintage() != null) {
                        RankingStore.updateRanking(b, CoreApplication.getCurrentUserId(), userVintage.getLocal_vintage().getWine_id(), false);
                        review = DatabaseHelper.getReviewDao().load(localReviewId);
                    }
                }

                // The review gets its remote id and remote user vintage id first, then the user
                // vintage points at the updated review, and only then are the change events
                // posted.
                review.setId(remote.getId());

                review.setUser_vintage_id(userVintage.getId());
                review.update();

                userVintage.setLocal_review(review);
                userVintage.update();

                EventBus.getDefault().post(new VintagesUpdated(Collections.singletonList(userVintage)));
                EventBus.getDefault().post(new WineVintageUpdated(userVintage.getVintage_id()));
            }

            if(userVintage.getLocal_vintage() != null && userVintage.getLocal_vintage().getLocal_wine() != null
                    && userVintage.getLocal_vintage().getLocal_wine().getStyle_id() != null) {

                Response response = ApiProvider.getInstance().getGoRestApi().getUserStyle(ApiProvider.getInstance().getUserId(), userVintage.getLocal_vintage().getLocal_wine().getStyle_id()).execute();

                // A failed style response returns early, which also skips the user vintage refresh
                // at the end.
                if(!response.isSuccessful()) {
                    return;
                }

                UserWineStyleBackend userWineStyleBackend = (UserWineStyleBackend) response.body();

                if(userWineStyleBackend != null) {
                    final AbstractDao userWineStyleDao = DatabaseHelper.getUserWineStyleDao();
                    QueryBuilder styleQuery = DatabaseHelper.getUserWineStyleDao().queryBuilder();
                    styleQuery.where(UserWineStyleDao.Properties.Style_id.eq(Long.valueOf(userWineStyleBackend.getStyle_id())),
                            UserWineStyleDao.Properties.User_id.eq(Long.valueOf(ApiProvider.getInstance().getUserId())));
                    styleQuery.limit(1);
                    UserWineStyle userWineStyle = (UserWineStyle) styleQuery.unique();

                    // The old local style row and its two rankings are deleted; the backend style
                    // is then inserted with newly inserted ranking rows whose generated ids it
                    // stores.
                    if(userWineStyle != null) {

                        if(userWineStyle.getCountryRanking() != null) { //delete each ranking in db.
                            userWineStyle.getCountryRanking().delete();
                        }
                        if(userWineStyle.getFriendsRanking() != null) {
                            userWineStyle.getFriendsRanking().delete();
                        }

                        userWineStyle.delete(); //delete wine style in db.
                    }

                    if(userWineStyleBackend.rankings != null) {

                        if(userWineStyleBackend.rankings.country != null) {
                            long country_ranking_id = DatabaseHelper.getRankingDao().insert(userWineStyleBackend.rankings.country); //insert country ranking and save its id.
                            userWineStyleBackend.setRanking_country_id(country_ranking_id);
                        }
                        if(userWineStyleBackend.rankings.friends != null) {
                            long friends_ranking_id = DatabaseHelper.getRankingDao().insert(userWineStyleBackend.rankings.friends); //insert friend ranking and save its id.
                            userWineStyleBackend.setRanking_friends_id(friends_ranking_id);
                        }
                    }

                    // The user id is set so the style matches the user filter of the query below.
                    userWineStyleBackend.setUser_id(ApiProvider.getInstance().getUserId()); //update user id.
                    userWineStyleDao.insertOrReplace(userWineStyleBackend); //re-insert style with updated new ranking ids.
                }

                // Lists this user's styles with a non-zero style id and at least one rating, most
                // rated first, for the UserWineStylesLoaded event.
                QueryBuilder stylesQuery = DatabaseHelper.getUserWineStyleDao().queryBuilder();
                stylesQuery.where(UserWineStyleDao.Properties.User_id.eq(Long.valueOf(ApiProvider.getInstance().getUserId())),
                        UserWineStyleDao.Properties.Style_id.notEq(0), UserWineStyleDao.Properties.Style_id.isNotNull(),
                                UserWineStyleDao.Properties.Ratings_count.gt(0));
                stylesQuery.orderDesc(UserWineStyleDao.Properties.Ratings_count);
                List<UserWineStyle> userWineStyles = stylesQuery.list();

                EventBus.getDefault().post(new UserWineStylesLoaded(userWineStyles, ApiProvider.getInstance().getUserId()));
            }

            // Refreshes the user vintage from the backend; an unsuccessful response or an
            // IOException ends the run quietly, and no exception from the refresh or the
            // TimestampId post stops the job.
            if(userVintage.getId() != null) {
                try {

                    Response response = getGoRestApi().getUserVintage(userVintage.getId(), true).execute();

                    if(!response.isSuccessful()) {
                        return;
                    }

                    UserVintageBackend uv = (UserVintageBackend) response.body();
                    SaveDrinkingWindowJob.copyLocalFields(userVintage, uv);

                    AccountHelper.saveUserVintage(uv);

                } catch (IOException e) { //don't handle at all - let's ignore this call silently.
                    return;
                }

                try {

                    userVintage.refresh();

                    EventBus.getDefault().post(new TimestampId(userVintage.getVintage_id()));

                } catch (Exception e) { //don't handle at all - let's ignore this call silently.
                }
            }
        } else {
            // A missing review is not retried: both local ids are attached to a logged
            // RuntimeException tagged with the class name, and the run completes.
            MainApplication.logger.setString("localReviewId", String.valueOf(localReviewId));
            MainApplication.logger.setString("localUserVintageId", String.valueOf(userVintageLocalId));
            MainApplication.logger.logException(new RuntimeException(TAG));
        }
    }

}
