package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.birbit.android.jobqueue.Params;

import java.util.List;

import app.db.DatabaseHelper;
import app.jobs.events.AdventureEvent;

/**
 * Job (named as an event by its caller) run once a user's profile is shown: reads the stored wine
 * styles of that user, most rated first, and posts them in an AdventureEvent for the profile's
 * modules.
 */
public class UserLoadedEvent extends SoltatorJob {

    public final long userId;

    public UserLoadedEvent(long userId) {
        super(new Params(1));
        this.userId = userId;
    }

    @Override
    public void onRun() throws Throwable {
        List<UserWineStyle> styles = DatabaseHelper.getUserWineStyleDao().queryBuilder()
                .where(UserWineStyleDao.Properties.User_id.eq(userId), UserWineStyleDao.Properties.Style_id.isNotNull())
                .orderDesc(UserWineStyleDao.Properties.Ratings_count).list();
        postEvent(new AdventureEvent(styles, userId));
    }
}
