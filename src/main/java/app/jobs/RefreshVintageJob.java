/*
 * Job that fetches one vintage's details from the backend and stores them through VintageHelper.
 * It then posts WineVintageUpdated with the same id, so listeners read the stored copy.
 */
package app.jobs;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.TopListInclude;

import app.common.CollectionHelper;
import app.jobs.events.WineVintageUpdated;
import app.location.VintageHelper;
import retrofit2.Response;

/**
 * Fetches a vintage's details (prices for the user's state, top list references), stores the
 * vintage with its wine and posts WineVintageUpdated.
 */
public class RefreshVintageJob extends SoltatorJob {

    public final Long vintageId;

    public RefreshVintageJob(Long vintageId, int priority) {
        super(priority, RefreshVintageJob.class.getSimpleName());
        this.vintageId = vintageId;
    }

    @Override
    public void onRun() throws Throwable {
        // The state preference is read on each run and is null when the key was never set.
        Response<VintageBackend> response = getGoRestApi().getVintageDetails(String.valueOf(vintageId), true,
                TopListInclude.reference, false, null, null, CollectionHelper.getPreferenceString("pref_key_state", null)).execute();
        // A failed or empty answer returns normally, storing nothing and posting nothing.
        if (response.isSuccessful() && response.body() != null) {
            VintageHelper.persistVintage(response.body());
            postEvent(new WineVintageUpdated(vintageId));
        }
    }
}
