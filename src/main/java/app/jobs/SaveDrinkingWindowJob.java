package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;

import java.util.Collections;

import app.db.DatabaseHelper;
import app.jobs.events.VintagesUpdated;
import app.location.AccountHelper;
import retrofit2.Response;

/**
 * Sends the drinking window of a user vintage (by local id) to the backend.
 * The backend's copy is stored and VintagesUpdated posted. A user vintage without a remote id
 * yet, or without a drinking window, sends nothing.
 */
public class SaveDrinkingWindowJob extends BaseSyncJob {

    public final long localId;

    public SaveDrinkingWindowJob(UserVintage userVintage) {
        super(QUEUE_1, 2);
        this.localId = userVintage.getLocal_id();
    }

    /**
     * Copies onto the backend's copy of a user vintage what only the device knows of it (the
     * corrections link and the time of the scan), so storing that copy keeps them.
     */
    public static void copyLocalFields(UserVintage local, UserVintageBackend remote) {
        if (remote.corrections_id == null) remote.corrections_id = local.corrections_id;
        if (remote.scanned_at == null) remote.scanned_at = local.scanned_at;
    }

    @Override
    public void onRun() throws Throwable {
        UserVintage uv = DatabaseHelper.getUserVintageDao().load(localId);
        if (uv == null || uv.getId() == null || uv.getDrinkingWindow() == null) {
            return;
        }
        Response<UserVintageBackend> response = getGoRestApi().updateDrinkingWindow(uv.getId(), uv.getDrinkingWindow()).execute();
        if (response.isSuccessful() && response.body() != null) {
            UserVintageBackend saved = response.body();
            saved.local_id = localId;
            copyLocalFields(uv, saved);
            AccountHelper.saveUserVintage(saved);
            post(new VintagesUpdated(Collections.singletonList((UserVintage) saved)));
        }
    }
}
