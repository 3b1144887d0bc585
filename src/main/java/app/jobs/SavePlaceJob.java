package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;

import java.util.Collections;

import app.db.DatabaseHelper;
import app.jobs.events.VintagesUpdated;
import app.location.AccountHelper;
import retrofit2.Response;

/**
 * Sends the place where a user vintage (by local id) was had to the backend.
 * The backend's copy is stored and VintagesUpdated posted. A user vintage without a remote id
 * yet, or without a place, sends nothing.
 */
public class SavePlaceJob extends BaseSyncJob {

    public final long localId;

    public SavePlaceJob(UserVintage userVintage) {
        super(QUEUE_1, 2);
        this.localId = userVintage.getLocal_id();
    }

    @Override
    public void onRun() throws Throwable {
        UserVintage uv = DatabaseHelper.getUserVintageDao().load(localId);
        if (uv == null || uv.getId() == null || uv.getPlace() == null) {
            return;
        }
        Response<UserVintageBackend> response = getGoRestApi().updatePlace(uv.getId(), uv.getPlace()).execute();
        if (response.isSuccessful() && response.body() != null) {
            UserVintageBackend saved = response.body();
            saved.local_id = localId;
            SaveDrinkingWindowJob.copyLocalFields(uv, saved);
            AccountHelper.saveUserVintage(saved);
            post(new VintagesUpdated(Collections.singletonList((UserVintage) saved)));
        }
    }
}
