package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Region;

/** A wine region as the backend sends it, with its background image. */
public class RegionBackend extends Region {
    public WineImageBackend background_image;
}
