package app.jobs;

import com.android.vivino.jsonModels.NetPromoterPrompt;

import app.api.ApiProvider;
import app.jobs.events.NetPromoterLoaded;
import app.jobs.events.NetPromoterShown;

public class FetchNetPromoterJob extends SoltatorJob {

    /**
     * The result is handed over through this static field, as NetPromoterLoaded carries no data.
     * It is set only on success, so an earlier prompt survives a failed fetch.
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
    private static h.d.a.a.p_2 newParams() {
        h.d.a.a.p_2 params = new h.d.a.a.p_2(1);
        params.a();
        return params;
    }

    /**
     * Cancellation still posts NetPromoterShown.
     */
    @Override public void a(int cancelReason, Throwable throwable) {
        s.b.b.c.c().b(new NetPromoterShown());
    }

    @Override public void k() {}

    @Override public void l() throws Throwable {

        t.d0 response = ApiProvider.getInstance().getGoRestApi().getNetPromoterPrompt().B();

        if(response.a()){
            netPromoterPrompt = (NetPromoterPrompt) response.b;
            s.b.b.c.c().b(new NetPromoterLoaded());
        }
    }
}
