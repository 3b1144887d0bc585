package com.android.vivino.jsonModels;

import java.io.Serializable;

/** The address verifier's answer when it rejects an address. */
public class ErrorAddressValidationResponse implements Serializable {
    public String message;
}
