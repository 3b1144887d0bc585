/*
 * Downloads the current user's available adventures in a background job and rebuilds the
 * AdventureManager cache from them. On Lollipop and newer, a successful response with a list
 * clears the manager. Each adventure that is started, or auto-activating, and has a details link
 * gets its details fetched and merged. Every adventure then has its image URIs parsed, three
 * images prefetched and its progress recalculated before it is stored back. A SyncCompletedEvent
 * is posted once the whole list has been handled.
 */
package adventure.sync;

import android.net.Uri;
import android.os.Build;

import com.android.vivino.jsonModels.WineAdventure.Adventure;
import com.android.vivino.jsonModels.WineAdventure.Type;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.jsonModels.WineAdventure.UserAdventures;
import com.soltator.android.CoreApplication;

import app.adventure.manager.AdventureManager;
import adventure.sync.event.SyncCompletedEvent;

import app.jobs.SoltatorJob;

import app.images.ImageConfig;

import java.util.List;

import retrofit2.Response;

public class AdventureSyncTask extends SoltatorJob {

    public final static String SYNC_TAG = AdventureSyncTask.class.getSimpleName();

    public AdventureSyncTask() {
        super(2, SYNC_TAG);
    }


    @Override
    public void onRun() throws Throwable {
        // Devices below API 21 skip the sync, so their cached adventures are never cleared or
        // refreshed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        AdventureManager adventureManager = AdventureManager.getInstance();

        // execute() runs the call synchronously on the job's thread, and an unsuccessful response
        // skips all of the work below.
        Response response = getGoRestApi().getAvailableUserAdventures(CoreApplication.getCurrentUserId()).execute();
        if (response.isSuccessful()) {

            long start = System.currentTimeMillis();

            UserAdventures userAdventures = (UserAdventures) response.body();
            // A null body returns without clearing the cache and without posting
            // SyncCompletedEvent.
            if (userAdventures == null) {
                return;
            }
            List<UserAdventure> adventures = userAdventures.adventures;
            if (adventures != null) {
                // The cache is cleared only when a list arrives; an empty list still clears it and
                // still posts the completion event.
                adventureManager.clear();

                for (UserAdventure adventure : adventures) {

                    // Details are fetched for started and auto-activating adventures that carry a
                    // details link.
                    if ((adventure.startedAt != null || Type.AUTO_ACTIVATE.equals(adventure.adventure.type)) && adventure.adventure.adventureDetails != null) {
                        Response adventureResponse = getGoRestApi().getAdventure(Uri.parse(adventure.adventure.adventureDetails)).execute();
                        if (adventureResponse.isSuccessful()) {
                            Adventure adventureDetails = (Adventure) adventureResponse.body();
                            if (adventureDetails != null) {
                                // The merge runs before the entry is repointed, so it sees both
                                // the listed adventure and the detailed one; from here on the
                                // entry holds the detailed object.
                                AdventureManager.getInstance().mergeAdventure(adventure.adventure, adventureDetails);
                                adventure.adventure = adventureDetails;
                            }
                        }
                    }

                    // Image URIs are parsed before the prefetches below read
                    // adventure.adventure.image.
                    adventureManager.parseImageUris(adventure);

                    ImageConfig.prefetch(adventure.adventure.image.badge);
                    ImageConfig.prefetch(adventure.adventure.image.card);
                    ImageConfig.prefetch(adventure.adventure.image.large_background);

                    adventureManager.recalculateProgress(adventure);

                    adventureManager.updateAdventure(adventure);
                }

                postEvent(new SyncCompletedEvent());
            }


            long stop = System.currentTimeMillis();
            new StringBuilder("total time: ").append(stop - start).toString();
        }
    }

}
