/*
 * Sends a user's progress on one adventure to the server in a background job, after first updating
 * the local cache optimistically. The constructor runs on the caller's thread: it locks the
 * AdventureManager instance, edits the matching cached adventure's status and vote count, then
 * refreshes every chapter. onRun later posts the same progress and stores whatever the server
 * returns on success.
 */
package adventure.sync;

import com.android.vivino.jsonModels.WineAdventure.Progress;
import com.android.vivino.jsonModels.WineAdventure.ProgressStatus;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;

import app.adventure.manager.AdventureManager;
import app.api.ApiProvider;
import app.jobs.BaseSyncJob;

import retrofit2.Response;

public class UpdateAdventureTask extends BaseSyncJob {

    public final long adventureId;

    public final Progress progress;

    public UpdateAdventureTask(long adventureId, Progress progress) {
        super(UpdateAdventureTask.class.getSimpleName(), 2);
        this.adventureId = adventureId;
        this.progress = progress;

        //update the locally cached adventure
        synchronized (AdventureManager.getInstance()) {
            for (UserAdventure userAdventure : AdventureManager.getInstance().adventures) {
                // Only the first adventure with a matching id is edited; with no match the cache
                // is unchanged, but updateAllChapters still runs.
                if (userAdventure.adventure.id == adventureId) {
                    // A challenge completion carries no status and keeps the one held.
                    if (progress.status != null) userAdventure.progress.status = progress.status;
                    if (ProgressStatus.VOTED.equals(progress.status)) {
                        Long totalVotes = userAdventure.adventure.totalVotes;
                        // Only a VOTED status bumps the count, and a missing count starts at 1;
                        // for example 41 becomes 42.
                        userAdventure.adventure.totalVotes = totalVotes != null ? totalVotes + 1 : 1;
                    }
                    break;
                }
            }
        }

        AdventureManager.getInstance().updateAllChapters();
    }

    @Override
    public void onRun() throws Throwable {
        // execute() blocks the job's thread until the server answers.
        Response response = ApiProvider.getInstance().getApi().updateUserAdventure(adventureId, progress).execute();
        if (response.isSuccessful()) {
            UserAdventure userAdventure = (UserAdventure) response.body();
            // The server's copy replaces the cached one only when response.isSuccessful() holds.
            AdventureManager.getInstance().updateAdventure(userAdventure);
        }
    }

}
