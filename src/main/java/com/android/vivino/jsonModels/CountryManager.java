package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.UserBackend;

/** The person who runs the market of a country, with a short and a long introduction. */
public class CountryManager {
    public UserBackend user;
    public String short_description;
    public String long_description;
}
