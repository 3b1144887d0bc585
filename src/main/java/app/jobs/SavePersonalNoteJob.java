package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;

import java.util.Collections;

import app.db.DatabaseHelper;
import app.jobs.events.VintagesUpdated;
import app.location.AccountHelper;
import retrofit2.Response;

/**
 * Sends the personal note of a user vintage (by local id) to the backend.
 * The backend's copy is stored and VintagesUpdated posted. A user vintage without a remote id
 * yet, or without a note, sends nothing.
 */
public class SavePersonalNoteJob extends BaseSyncJob {

    public final long localId;

    public SavePersonalNoteJob(UserVintage userVintage) {
        super(QUEUE_1, 2);
        this.localId = userVintage.getLocal_id();
    }

    @Override
    public void onRun() throws Throwable {
        UserVintage uv = DatabaseHelper.getUserVintageDao().load(localId);
        if (uv == null || uv.getId() == null || uv.getPersonal_note() == null) {
            return;
        }
        Response<UserVintageBackend> response = getGoRestApi().updatePersonalNote(uv.getId(), uv.getPersonal_note()).execute();
        if (response.isSuccessful() && response.body() != null) {
            UserVintageBackend saved = response.body();
            saved.local_id = localId;
            SaveDrinkingWindowJob.copyLocalFields(uv, saved);
            AccountHelper.saveUserVintage(saved);
            post(new VintagesUpdated(Collections.singletonList((UserVintage) saved)));
        }
    }
}
