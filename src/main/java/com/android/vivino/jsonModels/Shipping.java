package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.othermodels.Address;

import java.io.Serializable;

/** Where and to whom an order is shipped. */
public class Shipping implements Serializable {
    public Address address;
    public String email;
}
