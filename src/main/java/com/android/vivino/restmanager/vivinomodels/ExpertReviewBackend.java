package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.ExpertReview;
import com.android.soltator.databasemanager.vivinomodels.ExpertReviewer;

/** An expert's review of a vintage, with the expert. */
public class ExpertReviewBackend extends ExpertReview {
    public ExpertReviewer expert_reviewer;
}
