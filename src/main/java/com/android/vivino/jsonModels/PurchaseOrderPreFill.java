package com.android.vivino.jsonModels;

import java.io.Serializable;

/** The shipping and billing details of the user's last order, offered to prefill checkout. */
public class PurchaseOrderPreFill implements Serializable {
    public Shipping shipping;
    public Billing billing;
}
