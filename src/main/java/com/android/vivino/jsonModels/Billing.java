package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.othermodels.Address;

import java.io.Serializable;

/** The card and billing address a user paid with last. */
public class Billing implements Serializable {
    public Address address;
    public String brand;
    public String last4;
    public int exp_month;
    public int exp_year;
}
