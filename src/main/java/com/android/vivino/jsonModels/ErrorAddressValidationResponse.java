package com.android.vivino.jsonModels;

/** The address verifier's answer when it rejects an address. */
public class ErrorAddressValidationResponse {
    public String message;
}
