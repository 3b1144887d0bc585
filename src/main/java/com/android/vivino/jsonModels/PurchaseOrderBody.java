package com.android.vivino.jsonModels;

import java.io.Serializable;

/** The order being built through checkout, sent when it is placed. */
public class PurchaseOrderBody implements Serializable {
    public Shipping shipping;
    public Payment payment;
    public String shipping_instructions;
}
