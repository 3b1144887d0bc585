package com.android.vivino.requestbodies;

import com.android.soltator.databasemanager.vivinomodels.Place;

/** Adds a vintage to the user's wines, with where it was had, the scan, the price and a note. */
public class AddWineBody {
    public Place place;
    public Long label_scan_id;
    public Price price;
    public String personal_note;

    public AddWineBody(Place place, Long label_scan_id, Price price, String personal_note) {
        this.place = place;
        this.label_scan_id = label_scan_id;
        this.price = price;
        this.personal_note = personal_note;
    }
}
