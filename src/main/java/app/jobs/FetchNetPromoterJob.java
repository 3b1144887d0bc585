/*
 * Fetches the net promoter prompt and stores it in the static netPromoterPrompt field, then posts
 * a NetPromoterLoaded event with no payload, so the prompt itself is reached through that field. A
 * cancelled job posts NetPromoterShown instead.
 */
package app.jobs;

import com.android.vivino.jsonModels.NetPromoterPrompt;

import app.api.ApiProvider;
import app.jobs.events.NetPromoterLoaded;
import app.jobs.events.NetPromoterShown;
import retrofit2.Response;
import org.greenrobot.eventbus.EventBus;
import com.birbit.android.jobqueue.Params;

public class FetchNetPromoterJob extends SoltatorJob {

    /**
     * Written only by onRun; it keeps its previous value, null at first, when a response is
     * unsuccessful.
     */
    public static NetPromoterPrompt netPromoterPrompt;
    public static final String TAG3 = FetchNetPromoterJob.class.getSimpleName();

    public static final long serialVersionUID = 6646915113415361061L;

    public FetchNetPromoterJob() {
        super(newParams());
    }

    /**
     * Priority 1 with no identifier, unlike SoltatorJob's two-argument constructor.
     */
    private static Params newParams() {
        Params params = new Params(1);
        // With no groupBy call, this job is not serialized with any group.
        params.requireNetwork();
        return params;
    }

    @Override public void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new NetPromoterShown());
    }

    @Override public void onAdded() {}

    @Override public void onRun() throws Throwable {

        Response response = ApiProvider.getInstance().getGoRestApi().getNetPromoterPrompt().execute();

        if(response.isSuccessful()){
            netPromoterPrompt = (NetPromoterPrompt) response.body();
            EventBus.getDefault().post(new NetPromoterLoaded());
        }
    }
}
