package com.android.vivino.jsonModels;

import java.math.BigDecimal;

/** A placed order with its tax and coupon sums. */
public class PurchaseOrderFull extends PurchaseOrder {
    public BigDecimal items_tax_sum;
    public boolean items_tax_included;
    public BigDecimal shipping_tax;
    public BigDecimal coupon_discount_sum;
    public BigDecimal coupon_discount_tax;
}
