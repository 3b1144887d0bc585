/*
 * Polls the backend for one purchase order until its status enum has one of three accepted
 * ordinals, then posts a PurchaseOrderStatus event carrying that status. Any other status makes
 * onRun throw, and the overridden retry policy schedules another run after a fixed delay. When the
 * run count reaches the limit the job is cancelled, and onCancel posts the same event with a null
 * status.
 */
package app.jobs;

import android.util.Log;

import com.android.vivino.jsonModels.PurchaseOrder;

import app.api.ApiProvider;
import app.jobs.events.PurchaseOrderStatus;
import retrofit2.Response;
import com.birbit.android.jobqueue.RetryConstraint;

public class CheckPurchaseOrderJob extends SoltatorJob {

    public static final String TAG4 = CheckPurchaseOrderJob.class.getSimpleName();
    /**
     * Fixed delay between checks, unlike the doubling delay in SoltatorJob.
     */
    public static long retryDelayMs = 3000;

    public String orderId;

    public CheckPurchaseOrderJob(String orderId) {
        // Grouped by the class name, so the queue runs order checks one at a time; network is
        // required.
        super(2, CheckPurchaseOrderJob.class.getSimpleName());
        this.orderId = orderId;
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        Log.w(TAG4, "Order status never became NEW");
        postEvent(new PurchaseOrderStatus(orderId, null));
    }

    @Override
    public void onRun() throws Throwable {

        Response response = ApiProvider.getInstance().getGoRestApi().getPurchaseOrder(orderId).execute();

        if(response.isSuccessful()) {
            PurchaseOrder order = (PurchaseOrder) response.body();

            // statuses other than these three are retried
            int ordinal = order.status.ordinal();
            // Ordinals follow the enum's declaration order, so reordering that enum's constants
            // changes which statuses end the polling.
            if(ordinal != 0 && ordinal != 4 && ordinal != 9) {
                throw new Throwable("Status still not NEW...");
            }
            postEvent(new PurchaseOrderStatus(orderId, order.status));
        }
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Unlike SoltatorJob, no throwable type is cancelled early, so a network IOException from
        // execute is retried like a pending status.
        if(runCount >= maxRunCount) {
            return RetryConstraint.CANCEL;
        } else {
            RetryConstraint retryConstraint = new RetryConstraint(true);
            retryConstraint.setNewDelayInMs(retryDelayMs);
            return retryConstraint;
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }
}
