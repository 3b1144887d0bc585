/*
 * Reloads the user vintage by local id at run time, refuses to proceed while its label scan is
 * still being matched, and then takes one of two paths depending on whether a remote id exists.
 * The add-wine path writes the returned backend object over the local row and posts
 * UserVintageSaved; the price path posts VintagesUpdated.
 */
package app.jobs;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.requestbodies.AddPriceUserVintageBody;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.jobs.events.UserVintageSaved;
import app.jobs.events.VintagesUpdated;
import app.location.AccountHelper;

import java.util.Collections;
import retrofit2.Response;
import org.greenrobot.eventbus.EventBus;

/**
* Uploads the locally set price of a user vintage, adding the wine to the user's wines first
* when the user vintage has no remote id yet.
*/
public class SyncUserVintageJob extends BaseSyncJob{

    public static final String TAG = SyncUserVintageJob.class.getSimpleName();

    public final long localId;

    public SyncUserVintageJob(UserVintage uv) {
        // The group depends on whether the user vintage already has a remote id when the job is
        // created; without one it shares QUEUE_1 with other jobs queued there.
        super(uv.getId() != null ? SyncUserVintageJob.class.getSimpleName(): QUEUE_1, 2, 0L);
        this.localId = uv.getLocal_id();
    }

    @Override public void onRun() throws Throwable {

        UserVintage userVintage = DatabaseHelper.getUserVintageDao().load(localId);

        if(userVintage == null) {
            return;
        }

        // No local price means nothing to upload, so the run succeeds without a call.
        if(userVintage.getLocal_price() == null) {
            return;
        }

        LabelScan ls = userVintage.getLabelScan();

        if(ls != null) {
            // Any of these four match states means the scan is still pending; throwing fails the
            // run so a later run can upload once matching settles.
            if(MatchStatus.Analyzing.equals(ls.getMatch_status()) || MatchStatus.Offline.equals(ls.getMatch_status())
                    || MatchStatus.Created.equals(ls.getMatch_status())
                    || MatchStatus.RetryFailedUpload.equals(ls.getMatch_status())) {
                throw new Throwable("Photo matching is still pending...");
            }
        }

        if(userVintage.getId() == null) {
            Long label_scan_id = ls != null ? ls.getId() : null;

            Response response = ApiProvider.getInstance().getGoRestApi().addWine( //add to my wines
                    ApiProvider.getInstance().getUserId(),
                    userVintage.getVintage_id(),
                    new AddWineBody(userVintage.getPlace(), label_scan_id,
                            new Price(userVintage.getLocal_price()), userVintage.getPersonal_note())).execute();

            if(response.isSuccessful()) {
                UserVintageBackend uv = (UserVintageBackend) response.body();


                // The local id makes saveUserVintage and update write onto the existing local row,
                // with copyLocalFields keeping device-only fields.
                uv.setLocal_id(localId);
                SaveDrinkingWindowJob.copyLocalFields(userVintage, uv);

                AccountHelper.saveUserVintage(uv);

                // When the backend returns no review id, the local review's local id is stored
                // there instead.
                if(uv.getReview_id() == null) {
                    if(userVintage.getLocal_review() != null) {
                        uv.setReview_id(userVintage.getLocal_review().getLocal_id());
                    }
                }

                uv.setDrinkingWindow(userVintage.getDrinkingWindow());

                uv.update();

                //update local user vintage with remote uv id.
                userVintage.refresh();
                // The refresh above first picks up what saveUserVintage and uv.update wrote, so
                // setting the id and updating does not overwrite them with stale fields.
                userVintage.setId(uv.getId());
                userVintage.update();

                EventBus.getDefault().post(new UserVintageSaved(userVintage.getLocal_id()));
            }
        } else {
            AddPriceUserVintageBody body = new AddPriceUserVintageBody(new Price(userVintage.getLocal_price()));
            // An unsuccessful response fails the run with a plain Throwable; VintagesUpdated is
            // posted only when the call succeeds.
            Response priceResponse = ApiProvider.getInstance().getGoRestApi().addPriceUserVintage(userVintage.getId(), body).execute();
            if(!priceResponse.isSuccessful()) {
                throw new Throwable("Adding the price failed: " + priceResponse.code());
            }

            EventBus.getDefault().post(new VintagesUpdated(Collections.singletonList(userVintage)));
        }
    }
}
