package app.jobs.events;

import com.android.vivino.jsonModels.PurchaseOrder;

/**
 * Posted by CheckPurchaseOrderJob with the order's final status, or a null status when polling
 * was given up.
 */
public class PurchaseOrderStatus {

    public final String orderId;
    public final PurchaseOrder.Status status;

    public PurchaseOrderStatus(String orderId, PurchaseOrder.Status status) {
        this.orderId = orderId;
        this.status = status;
    }
}
