package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;

/** A user's wine as the backend sends it, with the vintage, the review and the user's photo. */
public class UserVintageBackend extends UserVintage {
    public VintageBackend vintage;
    public ReviewBackend review;
    public WineImageBackend image;
}
