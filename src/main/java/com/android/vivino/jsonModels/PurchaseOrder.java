package com.android.vivino.jsonModels;

import java.util.Date;

/** A purchase order as the backend reports it. */
public class PurchaseOrder implements java.io.Serializable {

    /**
     * Order states in the backend's order. Polling after payment ends on NEW, ACCEPTED or
     * REJECTED (ordinals 0, 4 and 9).
     */
    public enum Status {
        NEW, PENDING, AUTHORIZING, VERIFYING, ACCEPTED, PACKING, SHIPPED, DELIVERED, REFUNDING, REJECTED
    }

    public long id;
    public Status status;
    public Date created_at;
}
