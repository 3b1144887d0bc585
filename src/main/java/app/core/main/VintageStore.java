package app.core.main;

import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.soltator.android.CoreApplication;

import java.util.List;

import app.db.DatabaseHelper;

/** The signed-in user's wines as stored on the device, and their counts. */
public class VintageStore {

    /** {all of the user's wines, wishlisted ones}. */
    public static int[] getCounts() {
        long userId = CoreApplication.getCurrentUserId();
        UserVintageDao dao = DatabaseHelper.getUserVintageDao();
        int all = (int) dao.queryBuilder().where(UserVintageDao.Properties.User_id.eq(userId)).count();
        int wishlisted = (int) dao.queryBuilder().where(UserVintageDao.Properties.User_id.eq(userId),
                UserVintageDao.Properties.Wishlisted_at.isNotNull()).count();
        return new int[]{all, wishlisted};
    }

    /** Number of the user's ratings. */
    public static int getReviewCount() {
        return (int) DatabaseHelper.getReviewDao().queryBuilder()
                .where(ReviewDao.Properties.UserId.eq(CoreApplication.getCurrentUserId())).count();
    }

    /** Number of the user's wines matched to a vintage. */
    public static int getVintageCount() {
        return (int) DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()),
                        UserVintageDao.Properties.Vintage_id.isNotNull()).count();
    }

    /** The user's wines, newest first. */
    public static List<UserVintage> getVintages() {
        return DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()))
                .orderDesc(UserVintageDao.Properties.Created_at, UserVintageDao.Properties.Local_id).list();
    }

    /** The user's wines that carry a rating, newest first. */
    public static List<UserVintage> getRatedVintages() {
        return DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()),
                        UserVintageDao.Properties.Review_id.isNotNull())
                .orderDesc(UserVintageDao.Properties.Created_at, UserVintageDao.Properties.Local_id).list();
    }
}
