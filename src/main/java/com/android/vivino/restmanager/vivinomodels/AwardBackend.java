package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Award;

/** An award a vintage won. */
public class AwardBackend extends Award {
}
