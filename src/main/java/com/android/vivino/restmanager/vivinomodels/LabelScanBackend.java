package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;

/** A label scan as the backend reports it, with the scanned image. */
public class LabelScanBackend extends LabelScan {
    public WineImageBackend image;
}
