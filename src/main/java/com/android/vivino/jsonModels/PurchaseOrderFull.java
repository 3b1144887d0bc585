package com.android.vivino.jsonModels;

/** A placed order with its tax and coupon sums. */
public class PurchaseOrderFull extends PurchaseOrder {
    public double items_tax_sum;
    public boolean items_tax_included;
    public double shipping_tax;
    public double coupon_discount_sum;
    public double coupon_discount_tax;
    /** The page an order waiting for its PayPal payment is paid on. */
    public String payment_url;
}
