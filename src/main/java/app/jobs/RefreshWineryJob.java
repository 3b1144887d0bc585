/*
 * Job that fetches a winery by wineryId, writes it to the local winery table and posts
 * WineVintageUpdated keyed by vintageId, so screens showing that vintage can redraw with the
 * winery.
 */
package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.Winery;

import app.db.DatabaseHelper;
import app.jobs.events.WineVintageUpdated;
import retrofit2.Response;

/**
 * Fetches the winery of a vintage's wine, stores it and posts WineVintageUpdated for the vintage.
 */
public class RefreshWineryJob extends SoltatorJob {

    public final Long vintageId, wineryId, wineId;

    public RefreshWineryJob(Long vintageId, Long wineryId, Long wineId) {
        super(2, RefreshWineryJob.class.getSimpleName());
        this.vintageId = vintageId;
        this.wineryId = wineryId;
        this.wineId = wineId;
    }

    @Override
    public void onRun() throws Throwable {
        Response<Winery> response = getGoRestApi().getWinery(wineryId).execute();
        if (response.isSuccessful() && response.body() != null) {
            // insertOrReplace overwrites a stored winery with the same key; storing comes before
            // the event so that listeners find the new row.
            DatabaseHelper.getWineryDao().insertOrReplace(response.body());
            postEvent(new WineVintageUpdated(vintageId));
        }
    }
}
