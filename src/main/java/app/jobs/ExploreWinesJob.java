/*
 * Queries the explore endpoint with the filters held in this job's fields, stores each returned
 * vintage locally, and reports the outcome on the default EventBus, tagged with responseTarget.
 * Callers set the job up through the constructor and setters before it is queued. onRun reads
 * those fields once, fills vintages and filters, and the getters expose them afterwards. It posts
 * one of three events: a result event with vintages when enough matches come back, a result event
 * with null vintages when too few do, and a failed event for an unsuccessful HTTP response or too
 * few stored vintages.
 */
package app.jobs;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.MatchBackend;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.jobs.events.ExploreFailedEvent;
import app.jobs.events.ExploreResultEvent;
import app.location.ActivityStore;
import app.location.VintageHelper;
import app.common.CollectionHelper;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Response;
import app.common.ErrorParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExploreWinesJob extends SoltatorJob {
    public final static String TAG = ExploreWinesJob.class.getSimpleName();

    /**
     * Passed unchanged into every event this job posts; it stays null when the no-argument
     * constructor is used.
     */
    public Class responseTarget;

    /**
     * The setters refill styleIds, grapeIds and wineIds in place with clear then addAll, so the
     * same list objects are the ones later handed to ExploreResultEvent.
     */
    public final List<Integer> styleIds = new ArrayList<>();
    public final List<Long> grapeIds = new ArrayList<>();
    public final List<Long> wineIds = new ArrayList<>();
    public List<Long> vintageIds = new ArrayList<>();

    /**
     * Separate from wineIds: when set, it is sent as a one-element list in its own query slot,
     * raises the match threshold to 5, and drops the stored-vintage threshold to 0.
     */
    public Long wineId;
    /**
     * Stays null until onRun sees enough matches; it then holds the local database copies in match
     * order.
     */
    public List<Vintage> vintages;
    public ActivityStore.ExploreFilters filters;

    /**
     * By default the job asks for the first page of five; minRecords is the count that
     * records_matched must exceed when wineId is null.
     */
    public int page = 0, pageSize = 5, minRecords = 2;

    public Float minPrice;
    public Float maxPrice;
    /**
     * Null leaves the parameter out of the query; for priceAvailabilityOnly only TRUE sends a
     * value.
     */
    public Boolean priceAvailable, priceAvailabilityOnly;
    /**
     * When false, min and max price are sent as null even if they are set.
     */
    public boolean usePriceRange = true;

    /**
     * Even with no grape, wine or target, the constructor still applies the default price range.
     */
    public ExploreWinesJob() {
        this(null, null, null, null);
    }

    /**
     * Copies the defaults' minimum and maximum, narrowed to float; a null range or null defaults
     * leaves the current prices as they were.
     */
    public void applyPriceRange(PriceRange priceRange) {
        if (priceRange != null && priceRange.defaults != null) {
            minPrice = (float) priceRange.defaults.minimum;
            maxPrice = (float) priceRange.defaults.maximum;
        }
    }

    public void setSingleWineId(long wineId) {
        setWineIds(Collections.singletonList(wineId));
    }

    /**
     * The list is copied, so an immutable argument such as a singletonList is fine; a null list
     * throws from addAll.
     */
    public void setWineIds(List<Long> wineIds) {
        this.wineIds.clear();
        this.wineIds.addAll(wineIds);
    }

    public void setStyleIds(List<Integer> styleIds) {
        this.styleIds.clear();
        this.styleIds.addAll(styleIds);
    }

    @Override
    public void onRun() throws IOException {
        // Arguments are positional and most slots are null, so any change to the interface's
        // parameter order shifts their meaning here. execute() blocks the job thread, and an
        // IOException leaves onRun and cancels the job.
        Response<ExploreResult> response = ApiProvider.getInstance().getGoRestInterface().explore(
                page,
                pageSize,
                wineIds,
                styleIds,
                null,
                grapeIds,
                null,
                null,
                wineId != null ? Collections.singletonList(wineId) : null,
                null,
                null,
                null,
                usePriceRange ? minPrice : null,
                usePriceRange ? maxPrice : null,
                ErrorParser.getCountryCode(),
                CollectionHelper.getPreferenceString("pref_key_state", null),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                Boolean.TRUE.equals(priceAvailabilityOnly) ? PriceAvailabilityType.vc : null,
                null,
                null,
                null,
                priceAvailable,
                null,
                null,
                vintageIds).execute();

        if (response.isSuccessful()) {
            ExploreResult exploreResult = response.body();

            // Example: with minRecords 2 and no wineId, 3 matched records pass and 2 do not; with
            // a wineId, records_matched must be at least 6.
            int minimumRecords = wineId != null ? 5 : minRecords;

            if (exploreResult.matches != null && !exploreResult.matches.isEmpty() && exploreResult.records_matched > minimumRecords) {
                StringBuilder sb = new StringBuilder();
                sb.append("onRun: explore results!! ").append(exploreResult.matches.size());
                sb.toString();

                vintages = new ArrayList<>();
                for (MatchBackend match : exploreResult.matches) {
                    //Update the vintage:
                    VintageHelper.persistVintage(match.vintage);

                    Vintage localVintage = (Vintage) CollectionHelper.loadLocal(match.vintage, DatabaseHelper.getVintageDao());
                    vintages.add(localVintage);
                }

                // The second argument is true only when the search is not limited to a single
                // wine.
                filters = ActivityStore.buildFilters(exploreResult, wineId == null);

                // Example: with wineId null and minRecords 2, three vintages post a result and two
                // post a failure; with wineId set, any non-empty list passes.
                if(this.vintages.size() > (wineId == null ? minRecords : 0)) {
                    List<Long> ids = new ArrayList<>();
                    for (Vintage vintage : this.vintages)
                        ids.add(vintage.getId());
                    EventBus.getDefault().post(new ExploreResultEvent(wineIds, grapeIds, vintages, responseTarget));
                }
                else
                    EventBus.getDefault().post(new ExploreFailedEvent(responseTarget));

            } else {
                // Too few matches is reported as a result with null vintages, not as a failure.
                EventBus.getDefault().post(new ExploreResultEvent(wineIds, grapeIds, null, responseTarget));
            }
        } else {
            EventBus.getDefault().post(new ExploreFailedEvent(responseTarget));
        }
    }

    @Override
    public void onAdded() {
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable, including an IOException from execute, cancels the job with no retry.
        return RetryConstraint.CANCEL;
    }

    public ExploreWinesJob(Grape grape, Long initialWineId, Long wineId, Class responseTarget) {
        // Priority 2, and the job waits for a network connection before it runs.
        super(new Params(2).requireNetwork());

        if (grape != null)
            grapeIds.add(grape.getId());
        if (initialWineId != null)
            this.wineIds.add(initialWineId);

        // The defaults are read when the job is built, so a later setPriceRange or applyPriceRange
        // call replaces them.
        applyPriceRange(ErrorParser.getPriceRange());

        this.wineId = wineId;
        this.responseTarget = responseTarget;
    }

    public List<Vintage> getVintages() {
        return vintages;
    }

    public ActivityStore.ExploreFilters getFilters() {
        return filters;
    }

    public void setVintageIds(List<Long> vintageIds) {
        this.vintageIds.clear();
        this.vintageIds.addAll(vintageIds);
    }

    public void setUsePriceRange(boolean usePriceRange) {
        this.usePriceRange = usePriceRange;
    }

    public void setPriceRange(Float min, Float max) {
        minPrice = min;
        maxPrice = max;
    }

    public void setPriceAvailable(boolean priceAvailable) {
        this.priceAvailable = priceAvailable;
    }

    public void setGrapeIds(List<Long> grapeIds) {
        this.grapeIds.clear();
        this.grapeIds.addAll(grapeIds);
    }

    public void setGrapeId(long grapeId) {
        setGrapeIds(Collections.singletonList(grapeId));
    }

    public void setPaging(int page, int pageSize, int minRecords) {
        setPaging(page, pageSize, minRecords, false);
    }

    public void setPaging(int page, int pageSize, int minRecords, boolean co) {
        this.page = page;
        this.pageSize = pageSize;
        this.minRecords = minRecords;
        this.priceAvailabilityOnly = co;
    }

    public void setWineId(Long wineId) {
        this.wineId = wineId;
    }
}
