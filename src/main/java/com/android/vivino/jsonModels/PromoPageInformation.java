package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.util.Date;

/** The offer text and end date of a deal. */
public class PromoPageInformation implements Serializable {
    public String offer_title;
    public Date offer_end_date;
}
