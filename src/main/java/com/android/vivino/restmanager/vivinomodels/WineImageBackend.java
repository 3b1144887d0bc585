package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.WineImage;

/** An image as the backend sends it: the stored image plus its sizes. */
public class WineImageBackend extends WineImage {
    public ImageVariations variations;
}
