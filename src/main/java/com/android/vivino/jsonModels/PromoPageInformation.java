package com.android.vivino.jsonModels;

import java.util.Date;

/** The offer text and end date of a deal. */
public class PromoPageInformation implements java.io.Serializable {
    public String offer_title;
    public Date offer_end_date;
}
