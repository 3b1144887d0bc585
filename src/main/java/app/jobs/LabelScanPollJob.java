/*
 * Polls the backend for the result of one label scan, keyed by processingId, and copies that
 * result into the local LabelScan and its linked UserVintage rows. Throwing from onRun marks a
 * still-pending match, and onCancel marks the local scan Failed and posts a missing event. Once a
 * scan is matched, the job refreshes the vintage and the user vintage, queues follow-up save and
 * refresh jobs, and sends analytics. An unmatched scan can still sync the user vintage's local
 * edits. Analytics.extraParams is shared static state: the constructor resets the ping count, each
 * poll adds one to it, and it is cleared after the scan-result analytics event.
 */
package app.jobs;

import android.net.Uri;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.restmanager.vivinomodels.LabelScanBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.TopListInclude;
import com.soltator.android.CoreApplication;

import app.Analytics;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.jobs.events.ScanEvent;
import app.jobs.events.ScanMissingEvent;
import app.jobs.events.ScanResultEvent;
import app.jobs.events.ScanUpdatedEvent;
import app.jobs.events.UserVintageSaved;
import app.location.AccountHelper;
import app.location.ActivityStore;
import app.location.VintageHelper;
import app.analytics.EventCountProvider;
import app.common.CollectionHelper;
import app.analytics.AnalyticsAttribute;
import app.analytics.AnalyticsType;
import app.analytics.MarketEvent;
import app.images.ImageConfig;
import app.media.ImageUrls;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Response;
import app.common.ErrorParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LabelScanPollJob extends BaseSyncJob {
    public static final String TAG = LabelScanPollJob.class.getSimpleName();
    /**
     * Used to find the local LabelScan on every run and in onCancel.
     */
    public final String processingId;
    /**
     * Used only to build the per-user first-scan preference key.
     */
    public final long userId;
    public static final long serialVersionUID = -5381967798894889733L;
    /**
     * When true, local-only edits on the linked user vintage (note, price, drinking window, place,
     * review) are pushed by follow-up jobs once the poll finishes.
     */
    public boolean applyLocalUpdates;

    public LabelScanPollJob(int tagHashCode, String processingId, long userId) {
        super(SoltatorJob.QUEUE_1, 9, tagHashCode);

        this.processingId = processingId;
        this.userId = userId;

        //reset times pinged.
        Analytics.extraParams.put("API - Times pinged", "0");
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // A missing scan row is ignored; otherwise the scan is marked Failed and saved, and a
        // ScanMissingEvent carries its local id to listeners.
        LabelScan labelScan = DatabaseHelper.getLabelScanDao().queryBuilder()
                .where(LabelScanDao.Properties.Processing_id.eq(processingId)).unique();
        if(labelScan != null) {
            labelScan.setMatch_status(MatchStatus.Failed);
            labelScan.update();
            post(new ScanMissingEvent(labelScan.getLocal_id()));
        }
    }

    public void setApplyLocalUpdates(boolean applyLocalUpdates) {
        this.applyLocalUpdates = applyLocalUpdates;
    }

    @Override
    public void onRun() throws Throwable {

        // If the local scan row is gone, the run ends quietly without throwing.
        LabelScan scan = DatabaseHelper.getLabelScanDao().queryBuilder().where(LabelScanDao.Properties.Processing_id.eq(processingId)).unique();
        if(scan == null)
            return;

        LabelScanBackend result = null;

        Response<LabelScanBackend> response;
        // Until the backend has assigned a numeric id, the scan is fetched by its processing id
        // string; after that it is fetched by the id, which is stored below once a finished result
        // arrives.
        if(scan.getId() == null) {
            response = getGoRestApi().getLabel(scan.getProcessing_id()).execute();
        }
        else {
            response = getGoRestApi().getLabel(scan.getId()).execute();
        }

        // A 404 ends the run without throwing. Other error codes leave result null and fall into
        // the pending branch below, just like a 204.
        if(response.isSuccessful())
            result = response.body();
        else if(response.code() == 404)
            //No such ID is present in the backend
            return;

        String timesPingStr = Analytics.extraParams.get("API - Times pinged");
        // Example: the "0" stored by the constructor becomes 1 on the first poll and 2 on the
        // second; a missing entry starts at 1.
        int times = (timesPingStr == null ? 1 : Integer.parseInt(timesPingStr) + 1);
        Analytics.extraParams.put("API - Times pinged", String.valueOf(times));

        // Throwing marks this run as failed for the job queue, and this is how a match that is
        // still processing leads to another poll; nothing below runs until a body arrives.
        if (response.code() == 204 || result == null)
        //Match is still processing:
        {
            throw new Throwable("Photo matching is still pending...");
        }

        if(result != null) {
            if (result.image != null && VintageHelper.getVariationUri(result.image.variations) != null)
                ImageConfig.preload(VintageHelper.getVariationUri(result.image.variations));
        }

        // The backend's ids and statuses overwrite the local row on every completed poll, and the
        // row is saved before any user vintage work.
        scan.setId(result.getId());
        scan.setUpload_status(result.getUpload_status());
        scan.setMatch_status(result.getMatch_status());
        scan.setVintage_id(result.getVintage_id());
        scan.setLocation_id(result.getLocation_id());
        scan.setMatch_message(result.getMatch_message());
        scan.setUser_vintage_id(result.getUser_vintage_id());
        ErrorParser.saveImage(result.image);
        if(result.image != null && result.image.getLocation() != null) {
            scan.setImage_id(result.image.getLocation());
        }

        scan.update();

        // Finds the current user's user vintage that is linked to this scan through its local
        // label id.
        UserVintage userVintage = DatabaseHelper.getUserVintageDao().queryBuilder()
                .where( CollectionHelper.userIdCondition(UserVintageDao.Properties.User_id),
                        UserVintageDao.Properties.Local_label_id.eq(scan.getLocal_id())).unique();

        if(userVintage != null) {
            if (scan.getUser_vintage_id() != null) {
                // The backend user vintage id replaces the local id only when present, so a null
                // from the backend does not erase an existing id.
                userVintage.setId(scan.getUser_vintage_id());
            }
            userVintage.setLocal_label_id(scan.getLocal_id());
            userVintage.update();

            if(userVintage.getLocal_vintage() != null) {
                Wine wine = userVintage.getLocal_vintage().getLocal_wine();

                if(wine != null && wine.getLocal_region() != null) {

                    ImageConfig.preload(VintageHelper.getAdaptiveImageUri(wine.getLocal_region().getWineImage()));
                }
            }
        }

        // Any upload status other than Completed ends the poll after reporting the scan as
        // missing; the scan-result analytics are not sent then, and extraParams keeps its entries.
        if (!scan.getUpload_status().equals(UploadStatus.Completed)) {
            post(new ScanMissingEvent(scan.getLocal_id()));
            post(new ScanEvent());
            return;
        }

        //Check if we got a match:
        Long vintageId = scan.getVintage_id();

        Analytics.extraParams.put("API - Match status", scan.getMatch_status().toString());
        // Elapsed milliseconds since EventCountProvider.scanStartTime, which is set elsewhere.
        long responseTime = System.currentTimeMillis() - EventCountProvider.scanStartTime;
        Analytics.extraParams.put("API - Response time", String.valueOf(responseTime));

        String resultName = scan.getMatch_status().name();
        Integer timesScanNr = Analytics.getEventCount(MarketEvent.AnalyticsEvent.CAMERA_FLOW__BUTTON_SCAN_RESULT);
        String timesScans = String.valueOf(timesScanNr);
        String unmatchedTest = "1";

        // Alternating key and value entries: three fixed pairs, then every extraParams entry, such
        // as "result", "Matched", passed as one flat array.
        List<Serializable> list = new ArrayList<>(40); //Filling some params
        list.add("result");
        list.add(resultName);

        list.add("Event occurences");
        list.add(timesScans);

        list.add("Unmatched screen test");
        list.add(unmatchedTest);

        for (Map.Entry<String, String> param : Analytics.extraParams.entrySet()) {
            list.add(param.getKey());
            list.add(param.getValue());
        }

        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CAMERA_FLOW__BUTTON_SCAN_RESULT, list.toArray(new Serializable[list.size()]));

        // Cleared after reporting, so the next scan starts without the old response time or match
        // status.
        Analytics.extraParams.clear();

        if (MatchStatus.Matched.equals(scan.getMatch_status())) {
            boolean firstScan = false;
            // The per-user preference flag makes sure the first-successful-scan event and user
            // property are sent only once for each userId on this device.
            if (!MainApplication.getPreferences().getBoolean("scanfirst" + userId, false)) {
                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CAMERA_FLOW_RESPONSE_FIRST_SUCCESSFUL_SCAN, new Serializable[0]);
                MainApplication.getPreferences().edit().putBoolean("scanfirst" + userId, true).apply();
                EventCountProvider.setUserProperty("Has scanned 1st wine", true);

                firstScan = true;
            }

            //Refresh the vintage:
            Response<VintageBackend> vintageApiResponse = ApiProvider.getInstance().getGoRestInterface().getVintageDetails(String.valueOf(vintageId.longValue()), true, TopListInclude.reference, false, null, null, CollectionHelper.getPreferenceString("pref_key_state", null)).execute();
            if (vintageApiResponse.isSuccessful()) {
                VintageBackend vintage = vintageApiResponse.body();
                VintageHelper.persistVintage(vintage);
                // and its prices in the user's market (the quick-compare row shows its median)
                ActivityStore.fetchPriceAvailability(Collections.singletonList(vintageId));

                scan.setVintage(vintage);

                // Same query as the earlier lookup, run again after the vintage has been
                // persisted.
                UserVintage newUserVintage = DatabaseHelper.getUserVintageDao().queryBuilder().where( CollectionHelper.userIdCondition(UserVintageDao.Properties.User_id),
                        UserVintageDao.Properties.Local_label_id.eq(scan.getLocal_id())).unique();

                if(newUserVintage != null) {
                    Long userVintageId = newUserVintage.getId();
                    // A local row without an id falls back to the id the scan reported; if neither
                    // exists, there is no backend fetch and no follow-up jobs.
                    if(userVintageId == null) {
                        userVintageId = scan.getUser_vintage_id();
                    }

                    if(userVintageId != null) {
                        Response<UserVintageBackend> userVintageResponse = getGoRestApi().getUserVintage(userVintageId, true).execute();
                        if(userVintageResponse.isSuccessful()){
                            UserVintageBackend uv = userVintageResponse.body();
                            // The backend copy is overlaid with the local-only fields before
                            // saving, so saving it does not replace unsynced local edits with
                            // server values.
                            uv.setLocal_id(newUserVintage.getLocal_id());
                            uv.setPersonal_note(newUserVintage.getPersonal_note());
                            uv.setLocal_price(newUserVintage.getLocal_price());
                            uv.setLocal_review(newUserVintage.getLocal_review());
                            uv.setDrinkingWindow(newUserVintage.getDrinkingWindow());
                            uv.setLocal_label_id(scan.getLocal_id());
                            uv.setPlace(newUserVintage.getPlace());

                            SaveDrinkingWindowJob.copyLocalFields(newUserVintage, uv);

                            AccountHelper.saveUserVintage(uv);
                            ImageConfig.preload(Uri.parse(ImageUrls.toUrl(uv.image.getLocation())));
                        }
                    }

                    // Set the vintage here
                    newUserVintage.setLocal_vintage(vintage);
                    // The vintage is attached and saved even when the user vintage fetch fails.
                    newUserVintage.update();


                    // Each follow-up job pushes one kind of local edit and is queued only when
                    // that field is set.
                    if (applyLocalUpdates && userVintageId != null && vintageApiResponse.isSuccessful()) {
                        if(newUserVintage.getPersonal_note() != null) {
                            addJob(new SavePersonalNoteJob(newUserVintage));
                        }

                        if(newUserVintage.getLocal_price() != null) {
                            addJob(new SyncUserVintageJob(newUserVintage));
                        }


                        if(newUserVintage.getDrinkingWindow() != null) {
                            addJob(new SaveDrinkingWindowJob(newUserVintage));
                        }

                        if(newUserVintage.getPlace() != null) {
                            addJob(new SavePlaceJob(newUserVintage));
                        }
                    }
                }
            }

            if(firstScan){
                // String.valueOf on a null style id sends the text "null" as the attribute value.
                Long wineStyleId = null; //only during first scan
                if(scan.getVintage() != null && scan.getVintage().getLocal_wine() != null && scan.getVintage().getLocal_wine().getStyle_id() != null)
                    wineStyleId = scan.getVintage().getLocal_wine().getStyle_id();

                MainApplication.analytics.trackEvent(AnalyticsType.FIRST_SCAN,
                        new AnalyticsAttribute("Vintage ID", String.valueOf(vintageId), true, true),
                        new AnalyticsAttribute("Wine Style ID", String.valueOf(wineStyleId), true, true)
                );
            }

            // Uses the user vintage found before the match refresh; a local review with no backend
            // id has not been saved yet, so SaveReviewJob is queued.
            if(userVintage != null) {
                Review localReview = userVintage.getLocal_review();
                if(localReview != null && localReview.getId() == null)
                    MainApplication.jobManager.addJobInBackground(new SaveReviewJob(userVintage, localReview));
            }

            // Queued whether or not the vintage fetch worked; the winery refresh also needs the
            // winery id from the local vintage's wine.
            MainApplication.jobManager.addJobInBackground(new RefreshVintageJob(scan.getVintage_id(), 100));
            if(scan.getVintage() != null && scan.getVintage().getLocal_wine() != null &&  scan.getVintage().getLocal_wine().getWinery_id() != null)
                MainApplication.jobManager.addJobInBackground(new RefreshWineryJob(scan.getVintage_id(), scan.getVintage().getLocal_wine().getWinery_id(), scan.getVintage().getWine_id()));

            // Reloads the scan from the database before listeners are told about the result.
            scan.refresh();

            post(new ScanResultEvent(scan.getLocal_id(), true));
            post(new ScanEvent());
        } else {
            Uri url = VintageHelper.getSmallImageUri(scan.getWineImage());
            if(scan.getWineImage() != null && url != null) {
                ImageConfig.preload(url);
            }

            // This repeats the matched branch's user vintage sync, but attaches no vintage and
            // queues no SaveDrinkingWindowJob; the follow-up jobs still go out when the backend
            // fetch fails.
            if(applyLocalUpdates) {
                UserVintage newUserVintage = DatabaseHelper.getUserVintageDao().queryBuilder()
                        .where(CollectionHelper.userIdCondition(UserVintageDao.Properties.User_id),
                                UserVintageDao.Properties.Local_label_id.eq(scan.getLocal_id())).unique();

                if (newUserVintage != null) {
                    Long userVintageId = newUserVintage.getId();
                    if (userVintageId == null) {
                        userVintageId = scan.getUser_vintage_id();
                    }

                    if (userVintageId != null) {
                        Response<UserVintageBackend> userVintageResponse = getGoRestApi().getUserVintage(userVintageId, true).execute();
                        if (userVintageResponse.isSuccessful()) {
                            UserVintageBackend uv = userVintageResponse.body();
                            uv.setLocal_id(newUserVintage.getLocal_id());
                            uv.setPersonal_note(newUserVintage.getPersonal_note());
                            uv.setLocal_price(newUserVintage.getLocal_price());
                            uv.setLocal_review(newUserVintage.getLocal_review());
                            uv.setDrinkingWindow(newUserVintage.getDrinkingWindow());
                            uv.setLocal_label_id(scan.getLocal_id());
                            uv.setPlace(newUserVintage.getPlace());

                            SaveDrinkingWindowJob.copyLocalFields(newUserVintage, uv);

                            AccountHelper.saveUserVintage(uv);
                        }

                        if (newUserVintage.getPersonal_note() != null) {
                            addJob(new SavePersonalNoteJob(newUserVintage));
                        }

                        if (newUserVintage.getLocal_price() != null) {
                            addJob(new SyncUserVintageJob(newUserVintage));
                        }

                        if(newUserVintage.getPlace() != null) {
                            addJob(new SavePlaceJob(newUserVintage));
                        }
                    }

                    // Saved even when no user vintage id was found, so the local row's current
                    // state is persisted.
                    newUserVintage.update();

                }

                if(newUserVintage != null) {
                    Review localReview = newUserVintage.getLocal_review();
                    if(localReview != null && localReview.getId() == null)
                        MainApplication.jobManager.addJobInBackground(new SaveReviewJob(newUserVintage, localReview));
                }
            }

            scan.refresh();
            post(new ScanResultEvent(scan.getLocal_id(), false));
            post(new ScanEvent());
        }

        // Runs after either branch: only scans linked to a backend user vintage, whose local user
        // vintage was found at the start, notify listeners that it was saved and updated.
        if(scan.getUser_vintage_id() != null) {

            if(userVintage != null) {
                EventBus.getDefault().post(new UserVintageSaved(userVintage.getLocal_id()));
                EventBus.getDefault().post(new ScanUpdatedEvent(userVintage.getLocal_id()));
            }
        }
    }

}
