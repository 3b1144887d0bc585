package com.android.vivino.restmanager.jsonModels;

import java.util.List;

/** The mixed cases offered to a user. */
public class MixedCases {
    public String status;
    public int numberOfCases;
    public List<MixedCase> cases;
}
