package app.location;

import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.soltator.android.CoreApplication;

import app.db.DatabaseHelper;

/**
 * Stores the user's wines that the backend sends.
 */
public class AccountHelper {

    /**
     * Stores a user vintage of the current user from the backend. It goes into the row of its
     * local id, or else the row holding its remote id, or a new row. Links to data that stays on
     * the device (label scan, price, drinking window, place, review, note, cellar count) are kept
     * when the backend sends none. The review that comes with it is stored as a local review (in
     * the row holding its remote id, or a new row); the backend's review id is turned into the
     * local review's row id.
     */
    public static void saveUserVintage(UserVintageBackend uv) {
        UserVintageDao dao = DatabaseHelper.getUserVintageDao();
        UserVintage local = uv.local_id != null ? dao.load(uv.local_id)
                : uv.id != null ? dao.queryBuilder().where(UserVintageDao.Properties.Id.eq(uv.id)).limit(1).unique() : null;
        uv.user_id = CoreApplication.getCurrentUserId();
        if (uv.vintage != null && uv.vintage.id != null) {
            uv.vintage_id = uv.vintage.id;
        }
        if (uv.review != null && uv.review.id != null) {
            Review stored = DatabaseHelper.getReviewDao().queryBuilder()
                    .where(ReviewDao.Properties.Id.eq(uv.review.id)).limit(1).unique();
            uv.review.local_id = stored != null ? stored.local_id : null;
            uv.review.userId = uv.user_id;
            DatabaseHelper.getReviewDao().insertOrReplace(uv.review);
            uv.review_id = uv.review.id;
        }
        if (uv.review_id != null) {
            Review review = DatabaseHelper.getReviewDao().queryBuilder()
                    .where(ReviewDao.Properties.Id.eq(uv.review_id)).limit(1).unique();
            uv.review_id = review != null ? review.local_id : null;
        }
        if (local != null && local != uv) {
            uv.local_id = local.local_id;
            if (uv.local_label_id == null) uv.local_label_id = local.local_label_id;
            if (uv.price_id == null) uv.price_id = local.price_id;
            if (uv.drinking_window_id == null) uv.drinking_window_id = local.drinking_window_id;
            if (uv.place_id == null) uv.place_id = local.place_id;
            if (uv.review_id == null) uv.review_id = local.review_id;
            if (uv.personal_note == null) uv.personal_note = local.personal_note;
            if (uv.cellar_count == null) uv.cellar_count = local.cellar_count;
        }
        dao.insertOrReplace(uv);
    }

    /**
     * Stores a user vintage of any user from the backend, with its vintage. The current user's own
     * wine (own) goes through saveUserVintage; another user's goes into the row holding its remote
     * id, or a new row, without the device-only links and review of the current user's wines.
     */
    public static void saveUserVintageForUser(UserVintageBackend uv, long userId, boolean own) {
        if (uv.vintage != null) {
            VintageHelper.persistVintage(uv.vintage);
        }
        if (own) {
            saveUserVintage(uv);
            return;
        }
        UserVintageDao dao = DatabaseHelper.getUserVintageDao();
        UserVintage local = uv.id != null ? dao.queryBuilder().where(UserVintageDao.Properties.Id.eq(uv.id)).limit(1).unique() : null;
        uv.local_id = local != null ? local.local_id : null;
        uv.user_id = userId;
        if (uv.vintage != null && uv.vintage.id != null) {
            uv.vintage_id = uv.vintage.id;
        }
        uv.review_id = null;
        dao.insertOrReplace(uv);
    }

    /**
     * Stores a new wine of the current user for a label scan (its vintage, its label, the remote
     * user vintage it already has) and returns it with its local id.
     */
    public static UserVintage createUserVintage(com.android.soltator.databasemanager.vivinomodels.LabelScan scan) {
        UserVintage uv = new UserVintage();
        uv.user_id = CoreApplication.getCurrentUserId();
        uv.vintage_id = scan.getVintage_id();
        uv.local_label_id = scan.getLocal_id();
        uv.id = scan.getUser_vintage_id();
        uv.created_at = new java.util.Date();
        DatabaseHelper.getUserVintageDao().insert(uv);
        return uv;
    }

    /** Number of wines the user has stored on the device. */
    public static int getOwnedWineCount(long userId) {
        return (int) DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(userId)).count();
    }
}
