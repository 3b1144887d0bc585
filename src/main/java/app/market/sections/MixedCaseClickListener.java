/*
 * Handles clicks on the mixed case card and its button. It logs an open action with the editorial
 * id, then starts MixedCaseActivity with the chosen case, the editorial's case background image
 * and the MERCH_MIXED_CASE source value as extras. band.mixedCase and band.editorial are read at
 * click time, so the activity gets whatever the band holds then.
 */
package app.market.sections;

import android.content.Intent;
import android.view.View;

import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.activities.MixedCaseActivity;

import app.analytics.MarketEvent;
import app.core.ClickListener;
import app.location.FeedSource;

import java.io.Serializable;

public class MixedCaseClickListener extends ClickListener {

    public final MixedCaseBand band;

    public MixedCaseClickListener(MixedCaseBand band) {
        this.band = band;
    }

    @Override
    public void onClick(View view) {
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, new Serializable[]{"Band type", "Merchandizing mixed case", "Action", "Open", "ID", band.editorial.id});

        Intent intent = new Intent(band.activity, MixedCaseActivity.class);

        intent.putExtra("mixed_case", band.mixedCase);
        intent.putExtra("mixed_case_background", band.editorial.case_background_image);
        intent.putExtra("mixed_case_source", FeedSource.MERCH_MIXED_CASE.value);

        band.activity.startActivity(intent);
    }
}
