package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.WineCriticReview;

/** A wine critic's review of a vintage. */
public class WineCriticReviewBackend extends WineCriticReview {
}
