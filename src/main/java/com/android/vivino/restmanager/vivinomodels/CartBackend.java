package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.jsonModels.Coupon;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.ArrayList;

/**
 * A shopping cart at one merchant: its items, shipping destination, coupon, ice pack and totals.
 */
public class CartBackend {

    /** The totals a premium member pays. */
    public static class Totals {
        public BigDecimal total_amount;
    }

    public long id;
    public long merchant_id;
    public MerchantBackend merchant;
    public ArrayList<CartItemBackend> items;
    public Currency currency;
    public String shipping_country;
    public String shipping_state;
    public String shipping_message;
    public String invalid_message;
    public boolean valid;
    public Coupon coupon_discount;
    public boolean ice_pack;
    /** NONE, FREE or PAID: whether the merchant offers ice packs. */
    public IcePacksBackend.Support ice_pack_support;
    public BigDecimal ice_pack_amount;
    public BigDecimal ice_pack_option_amount;
    public boolean shipping_option_required;
    public int total_bottle_count;
    public BigDecimal subtotal_amount;
    public BigDecimal shipping_amount;
    public BigDecimal tax_amount;
    public BigDecimal total_amount;
    public Totals price_with_premium;
    public long purchase_order_id;

    public IcePacksBackend.Support getIcePackSupportValue() {
        return ice_pack_support == null ? IcePacksBackend.Support.NONE : ice_pack_support;
    }

    public boolean supportsIcePack() {
        return getIcePackSupportValue() != IcePacksBackend.Support.NONE;
    }

    public boolean isShippingOptionRequired() {
        return shipping_option_required;
    }
}
