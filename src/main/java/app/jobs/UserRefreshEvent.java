package app.jobs;

import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.soltator.android.CoreApplication;

import app.common.ErrorParser;
import app.jobs.events.UserStatsUpdatedEvent;
import retrofit2.Response;

/**
 * Job (named as an event by its caller) that fetches the signed-in user with statistics and
 * relationship, stores them and posts UserStatsUpdatedEvent.
 */
public class UserRefreshEvent extends SoltatorJob {

    public UserRefreshEvent() {
        super(1, UserRefreshEvent.class.getSimpleName());
    }

    @Override
    public void onRun() throws Throwable {
        Response<UserBackend> response = getGoRestApi().getUserInfo(CoreApplication.getCurrentUserId(), true, true).execute();
        if (response.isSuccessful() && response.body() != null) {
            ErrorParser.parseUser(response.body());
            postEvent(new UserStatsUpdatedEvent());
        }
    }
}
