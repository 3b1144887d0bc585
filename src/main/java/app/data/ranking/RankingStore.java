package app.data.ranking;

import com.android.vivino.restmanager.vivinomodels.ReviewBackend;

import app.db.DatabaseHelper;

/**
 * Keeps the user's reviews, on which the user's rankings rest, as the backend returns them.
 */
public class RankingStore {

    /**
     * Stores the review as the backend returned it, under its local id when it carries one, as a
     * review by the given user. The wine id and the flag are not used: no ranking of a single
     * wine is kept on the device.
     */
    public static void updateRanking(ReviewBackend review, long userId, Long wineId, boolean notify) {
        review.setUserId(userId);
        DatabaseHelper.getReviewDao().insertOrReplace(review);
    }
}
