/*
 * Pages through the backend's wines of the signed-in user, storing each page's vintages and user
 * wines before asking for the next. Both the end of onRun and onCancel go through clearFlags, so
 * either path resets the download flags.
 */
package app.core.main.jobs;

import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.soltator.android.CoreApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.jobs.SoltatorJob;
import app.jobs.events.WineDataEvent;
import app.location.AccountHelper;
import app.location.VintageHelper;
import retrofit2.Response;

/**
 * Downloads all wines of the signed-in user, page by page, and stores them with their vintages.
 * While it runs the preference downloading_user_wine_data is set; at the end both download flags
 * are cleared, next_update_time_&lt;userId&gt; is set a day ahead and WineDataEvent is posted.
 */
public class DownloadUserWineDataJob extends SoltatorJob {

    public static final int PAGE_SIZE = 50;

    public DownloadUserWineDataJob() {
        super(1, DownloadUserWineDataJob.class.getSimpleName());
    }

    @Override
    public void onRun() throws Throwable {
        // Read once, so every page request and the next_update_time key use the same user id.
        long userId = CoreApplication.getCurrentUserId();
        CoreApplication.getPreferences().edit().putBoolean("downloading_user_wine_data", true).apply();
        // Offsets step by PAGE_SIZE: 0, 50, 100; 120 wines take three requests returning 50, 50
        // and 20.
        for (int start = 0; ; start += PAGE_SIZE) {
            Response<List<UserVintageBackend>> response = getGoRestApi().getUserVintages(userId, start, PAGE_SIZE).execute();
            // A failed or bodiless page throws before the next-update time is set; pages already
            // stored stay stored.
            if (!response.isSuccessful() || response.body() == null) {
                throw new Throwable("Wine data download failed: " + response.code());
            }
            for (UserVintageBackend uv : response.body()) {
                // A wine without a vintage is still saved, only without persisting a vintage.
                if (uv.vintage != null) {
                    VintageHelper.persistVintage(uv.vintage);
                }
                AccountHelper.saveUserVintage(uv);
            }
            // A short or empty page is the last; exactly 100 wines cost a third, empty request.
            if (response.body().size() < PAGE_SIZE) {
                break;
            }
        }
        CoreApplication.getPreferences().edit()
                .putLong("next_update_time_" + userId, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)).apply();
        clearFlags();
        postEvent(new WineDataEvent());
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        clearFlags();
    }

    private static void clearFlags() {
        CoreApplication.getPreferences().edit().putBoolean("downloading_user_wine_data", false)
                .putBoolean("DOWNLOADING_USER_WINE_DATA_STARTED", false).apply();
    }
}
