package com.android.vivino.jsonModels;

/** A verified shipping address: the id the verifier gave it. */
public class VerifyAddressResponse {
    public String id;
}
