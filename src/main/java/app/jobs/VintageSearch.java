package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.location.VintageHelper;
import retrofit2.Response;

/**
 * Asks the backend for wines similar to one vintage and stores them locally; the stored wines are
 * the results.
 */
public class VintageSearch {
    public final Long vintageId;
    public final int limit;
    public final boolean priced;
    public List<Vintage> results = new ArrayList<>();

    public VintageSearch(Long vintageId, int limit, boolean priced) {
        this.vintageId = vintageId;
        this.limit = limit;
        this.priced = priced;
    }

    /** Runs on the calling thread; a failed answer leaves no results. */
    public void execute() throws IOException {
        Response<List<VintageBackend>> response = ApiProvider.getApi().getSimilarVintages(vintageId, limit, priced).execute();
        if (response.isSuccessful() && response.body() != null) {
            results = VintageHelper.toVintages(response.body());
        }
    }

    public List<Vintage> getResults() {
        return results;
    }
}
