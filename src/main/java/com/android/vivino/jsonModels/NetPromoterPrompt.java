package com.android.vivino.jsonModels;

/** The net promoter question the backend asks the user to answer. */
public class NetPromoterPrompt {
    public long id;
    public String question;
}
