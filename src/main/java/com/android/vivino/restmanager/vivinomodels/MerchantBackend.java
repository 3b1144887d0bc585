package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Merchant;

/** A merchant as the backend sends it, with its logo. */
public class MerchantBackend extends Merchant {
    public WineImageBackend image;
    public boolean hidden;
    /** Takes PayPal: its orders are paid on their payment page. */
    public boolean paypal;
}
