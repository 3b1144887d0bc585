/*
 * Shows engagement card 16: a stored vintage together with a horizontal list of similar vintages,
 * all loaded from the local database by ids passed in the launching intent. The title describes
 * the vintage's style, or its wine type and region when no style is found, along with its average
 * rating. The action button opens a wine search narrowed by that style, type, region and a price
 * band around the median price. Tapping a similar vintage opens a share dialog for it, closing
 * marks the card as seen, and the screen finishes itself whenever it stops.
 */
package com.android.vivino.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;

import app.vintages.VintageListAdapter;
import app.vintages.VintageViewHolder;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.location.SearchIntentBuilder;
import app.location.ShareDialog;
import app.analytics.MarketEvent;
import app.common.ErrorParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import soltator.web.app.R;

public class EngagementExplorerActivity extends BaseActivity {

    public static final String explorerLogTag = EngagementExplorerActivity.class.getSimpleName();
    public static String vintageExtraKey = "vintage";
    public static String similarWinesExtraKey = "similar_wines";
    /**
     * Card id reported in every analytics event on this screen and used in the seen-flag
     * preference key.
     */
    public static int explorerCardId = 16;

    public long vintageId;
    public Vintage vintage;
    public WineStyle wineStyle;
    /**
     * Defaults to an empty list so the loading loop runs zero times when the extra is absent.
     */
    public List<Long> similarVintageIds = Collections.emptyList();
    public List<Vintage> similarVintages;

    /**
     * Stays null until onCreate fills it from the wine's style id; wineStyle is then loaded from
     * it only while still null.
     */
    public Long styleId;

    public TextView titleText;
    public View actionButton;
    public ImageView closeButton;
    public RecyclerView similarWinesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engagement_wine_explorer);

        if (getIntent().hasExtra(vintageExtraKey)) {
            vintageId = getIntent().getLongExtra(vintageExtraKey, 0);
        }
        if (getIntent().hasExtra(similarWinesExtraKey)) {
            similarVintageIds = (ArrayList<Long>) getIntent().getSerializableExtra(similarWinesExtraKey);
        }

        // Without a vintage id there is nothing to load, so the card closes before any view is set
        // up.
        if (vintageId == 0) {
            Log.w(explorerLogTag, "No valid vintage id!");
            supportFinishAfterTransition();
            return;
        }
        vintage = DatabaseHelper.getVintageDao().load(vintageId);

        // Loads each similar vintage in the order of its id, so list positions match the id list;
        // the adapter and its item click handler read this same list.
        similarVintages = new ArrayList<>();
        for (Long id : similarVintageIds) {
            Vintage v = DatabaseHelper.getVintageDao().load(id);
            similarVintages.add(v);
        }

        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_SCREEN_SHOW, "Card id", explorerCardId);

        titleText = findViewById(R.id.text);
        actionButton = findViewById(R.id.button);
        closeButton = findViewById(R.id.close);
        similarWinesList = findViewById(R.id.similar_wines);

        similarWinesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        SimilarVintagesAdapter adapter = new SimilarVintagesAdapter(similarVintages);
        similarWinesList.setAdapter(adapter);

        // Region of the vintage's wine, reused further down by the action button's search filter.
        final Region region = vintage.getLocal_wine().getLocal_region();

        if (styleId == null) styleId = vintage.getLocal_wine().getStyle_id();
        if (styleId != null && wineStyle == null) {
            wineStyle = DatabaseHelper.getWineStyleDao().load(styleId);
        }
        // With a style the title names it; without one it names the wine type and region, with an
        // empty region name when the wine has none. Both variants include the vintage's average
        // rating.
        if (wineStyle != null) {
            titleText.setText(getString(
                    R.string.popular_x_wines_with_an_average_rating_above_x_and_similary_priced,
                    wineStyle.getName(),
                    vintage.getLocal_statistics().getRatings_average()
            ));
        } else {
            String regionName = "";
            if (region != null) regionName = region.getName();

            titleText.setText(getString(
                    R.string.popular_x_wines_from_x_with_an_average_rating_above_x_and_similary_priced,
                    ErrorParser.getWineTypeName(vintage.getLocal_wine().getType_id(), this),
                    regionName,
                    vintage.getLocal_statistics().getRatings_average()
            ));
        }

        // Only dismissal writes the seen flag, keyed by the card id followed directly by the user
        // id; the action button and item taps leave it unset.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getPreferences()
                        .edit()
                        .putBoolean("EngagementCard-" + explorerCardId + CoreApplication.getCurrentUserId(), true)
                        .apply();
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_BUTTON_DISMISS, "Card id", explorerCardId);
                supportFinishAfterTransition();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_BUTTON_ACTION, "Card id", explorerCardId, "Action Button ID", 1);

                Wine wine = vintage.getLocal_wine();
                PriceAvailability priceAvailability = vintage.getPriceAvailability();

                Float minimalPrice = null;
                Float maximalPrice = null;

                // Search within 10% of the median price, rounded to cents
                if (priceAvailability != null && priceAvailability.getMedian() != null) {
                    // Example: a median of 24.99 gives a range of 2.499, so 22.491 rounds to 22.49
                    // and 27.489 rounds to 27.49. Without a median both bounds stay null.
                    double medianPrice = priceAvailability.getMedian().getAmount();
                    double priceRange = medianPrice * 0.1;
                    minimalPrice = (float) (medianPrice - priceRange);
                    minimalPrice = Float.valueOf(Math.round(minimalPrice * 100f)) / 100f;
                    maximalPrice = (float) (medianPrice + priceRange);
                    maximalPrice = Float.valueOf(Math.round(maximalPrice * 100f)) / 100f;
                }

                // Each filter list stays null when its value is missing, which leaves that
                // criterion unset in the search intent.
                ArrayList<Long> styles = null;
                ArrayList<Long> regions = null;
                ArrayList<WineType> wineTypes = null;

                if (wine.getStyle_id() != null) {
                    styles = new ArrayList<>(1);
                    styles.add(wine.getStyle_id());
                }
                if (region != null) {
                    regions = new ArrayList<>(1);
                    regions.add(wine.getLocal_region().getId());
                }
                if (wine.getType_id() != null) {
                    wineTypes = new ArrayList<>();
                    wineTypes.add(wine.getType_id());
                }

                // Along with the filter lists and price bounds, passes the vintage's average
                // rating and its wine id.
                Intent searchIntent = SearchIntentBuilder.createIntent(
                        styles,
                        wineTypes,
                        null,
                        null,
                        null,
                        regions,
                        vintage.getLocal_statistics().getRatings_average(),
                        null,
                        minimalPrice,
                        maximalPrice,
                        vintage.getWine_id(),
                        null);
                startActivity(searchIntent);
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop closes the card whenever it leaves the screen, including when the
        // search screen opens over it.
        supportFinishAfterTransition();
    }

    public class SimilarVintagesAdapter extends VintageListAdapter {

        public SimilarVintagesAdapter(List<Vintage> similarVintages) {
            // Passes the similar-wines feed source and points the inherited activity field at this
            // screen, which the share dialog below is built with.
            super(similarVintages, FeedSource.SIMILAR_WINES_ENGAGEMENT_CARD, null);
            activity = EngagementExplorerActivity.this;
        }

        @Override
        public VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final VintageViewHolder holder = super.onCreateViewHolder(parent, viewType);
            // Adds a click handler per created holder; it reads the holder's adapter position at
            // tap time, so the tapped row's vintage is taken from the outer similarVintages list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vintage vintage = similarVintages.get(holder.getAdapterPosition());
                    // Item taps report action button id 0, while the main search button reports 1.
                    CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_BUTTON_ACTION, "Card id", explorerCardId, "Action Button ID", 0);
                    ShareDialog shareDialog = new ShareDialog(activity);
                    shareDialog.setVintageId(vintage.getId());
                    shareDialog.imagePair = holder.imagePair;
                    shareDialog.source = FeedSource.SIMILAR_WINES_ENGAGEMENT_CARD;
                    shareDialog.show();
                }
            });
            return holder;
        }
    }
}
