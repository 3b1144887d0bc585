package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.othermodels.Address;

import java.io.Serializable;

/** How an order is paid: the billing address and the payment source's token. */
public class Payment implements Serializable {
    public Address address;
    public String stripe_token;
}
