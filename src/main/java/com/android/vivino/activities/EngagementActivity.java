/*
 * Shows one full-screen engagement card chosen by an integer card id from the launching intent. It
 * fills the card's image, title, message and button from that card's details, and marks the card
 * as seen for the current user in shared preferences. Card 19 is handled apart: it shows a wine
 * label or fallback image, merchant and shipping text, and a buy button whose price opens a
 * quantity picker. Every other card shows an animated bundled image and one action button that
 * runs the card's own action. The static offerAnotherVintage launches card 19 from a price answer
 * and reads the same seen flag that onCreate writes, so it stops launching card 19 for a user once
 * that card has been shown.
 */
package com.android.vivino.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.views.WhitneyButton;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;

import app.filter.ui.QuantityPickerDialog;
import app.db.DatabaseHelper;
import app.main.core.engagement.EngagementCardType;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.location.ActivityStore;
import app.location.CheckoutSource;
import app.location.FeedSource;
import app.location.PriceViews;
import app.analytics.MarketEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

import soltator.web.app.R;

public class EngagementActivity extends BaseActivity {

    public static final String engagementLogTag = EngagementActivity.class.getSimpleName();
    public static String engagementIdExtraKey = "engagement_id";
    public static String wineStyleExtraKey = "engagement_wine_style";
    public static String wineStyleIdExtraKey = "engagement_wine_style_id";
    /**
     * Card id read from the intent, left at 0 when the extra is absent; it is used both as the
     * argument to EngagementCardType.fromId and as a direct index into
     * EngagementCardType.values().
     */
    public int engagementIndex;
    public EngagementCardType engagementCard;
    public String wineStyleName;
    public long wineStyleId;
    /**
     * Despite the name, holds a count of stored reviews, not a rating value; cards in
     * ratingEngagementIds format it into their title.
     */
    public int userRating;
    /**
     * Card 19 image sources: the label is preferred over the fallback both for the picture shown
     * and for the referrer URL handed to the quantity picker.
     */
    public Uri perfectLabelUri;
    public Uri fallbackImageUri;

    // Cards whose button text contains the user's country
    public Set<Integer> countryEngagementIds = new HashSet<>(
            Arrays.asList(6, 7, 8, 13, 14, 15));


    // Cards whose title contains the user's rating count
    public Set<Integer> ratingEngagementIds = new HashSet<>(
            Arrays.asList(10, 11, 12));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engagement);
        // Each extra is read only when present, so absent ones keep the field defaults: 0 for the
        // ids and null for the style name and image URIs.
        if (getIntent().hasExtra(engagementIdExtraKey)) {
            engagementIndex = getIntent().getIntExtra(engagementIdExtraKey, 0);
        }
        if (getIntent().hasExtra(wineStyleExtraKey)) {
            wineStyleName = getIntent().getStringExtra(wineStyleExtraKey);
        }
        if (getIntent().hasExtra(wineStyleIdExtraKey)) {
            wineStyleId = getIntent().getLongExtra(wineStyleIdExtraKey, 0);
        }

        if (getIntent().hasExtra("engagement_perfect_label")) {
            perfectLabelUri = getIntent().getParcelableExtra("engagement_perfect_label");
        }
        if (getIntent().hasExtra("engagement_fallback_image")) {
            fallbackImageUri = getIntent().getParcelableExtra("engagement_fallback_image");
        }

        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_SCREEN_SHOW, "Card id", engagementIndex);

        engagementCard = EngagementCardType.fromId(engagementIndex);

        // Counts reviews that are tied to a user vintage and have a rating above zero; this count,
        // not an average, is what cards 10 to 12 put in their title.
        final QueryBuilder reviewQueryBuilder = DatabaseHelper.getReviewDao().queryBuilder();
        reviewQueryBuilder.where(ReviewDao.Properties.User_vintage_id.isNotNull(), ReviewDao.Properties.Rating.gt("0.0"));
        userRating = (int) reviewQueryBuilder.count();

        // Marks this card as seen for the current user under a key made of the card id followed
        // directly by the user id; offerAnotherVintage checks this key for card 19 before
        // launching it.
        MainApplication.getPreferences()
                .edit()
                .putBoolean("EngagementCard-" + engagementIndex + CoreApplication.getCurrentUserId(), true)
                .apply();

        final String message = "onCreate: EngagementCard userRating -->>" + String.valueOf(userRating);

        // Both image views start hidden so that each branch below shows only the view it fills.
        ImageView scaledRotatedImageView = findViewById(R.id.imageView);
        scaledRotatedImageView.setVisibility(View.GONE);
        View scaledConrainer = findViewById(R.id.scaled_rotated_image_view_container);
        scaledConrainer.setVisibility(View.GONE);
        // Card 19 shows the label in the scaled container when a label URI was passed, otherwise
        // the fallback image in the plain view; with neither URI both views stay hidden. Other
        // cards show their bundled image resource with the entry animation.
        if (EngagementCardType.values()[engagementIndex].details.id == EngagementCardType.NINETEEN.details.id) {
            if (perfectLabelUri != null) {
                scaledConrainer.setVisibility(View.VISIBLE);
                ImageView scaledRotatedImageView2 = findViewById(R.id.scaled_rotated_image_view);
                RequestCreator labelRequest = Picasso.get().load(perfectLabelUri);
                labelRequest.fit();
                labelRequest.centerCrop();
                labelRequest.into(scaledRotatedImageView2, null);
            } else if (fallbackImageUri != null) {
                scaledRotatedImageView.setVisibility(View.VISIBLE);
                RequestCreator fallbackRequest = Picasso.get().load(fallbackImageUri);
                fallbackRequest.fit();
                fallbackRequest.centerCrop();
                fallbackRequest.into(scaledRotatedImageView, null);
            }
        } else {
            scaledRotatedImageView.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.engagement_anim);
            scaledRotatedImageView.setImageResource(EngagementCardType.values()[engagementIndex].details.imageResId);
            scaledRotatedImageView.startAnimation(a);
        }


        // Format arguments differ by card: cards in ratingEngagementIds get the review count,
        // others get the wine style name when one was passed, and the rest use the title string
        // unformatted.
        final TextView title = findViewById(R.id.title);
        if (ratingEngagementIds.contains(this.engagementIndex)) {
            title.setText(getResources().getString(engagementCard.details.titleResId, userRating));
        } else if (wineStyleName != null) {
            title.setText(getResources().getString(engagementCard.details.titleResId, wineStyleName));
        } else {
            title.setText(getResources().getString(engagementCard.details.titleResId));
        }

        final TextView text = findViewById(R.id.text);
        TextView alternateVintageTextView = findViewById(R.id.vc_alternate_vintage);
        // Card 19's message is built from optional extras. With merchant name and shipping
        // estimate both present it reads the buy-today string, a space, then the estimate; without
        // a merchant only the space and estimate remain, and with neither the text stays empty.
        if (EngagementCardType.values()[engagementIndex].details.id == EngagementCardType.NINETEEN.details.id) {
            String merchantName = "";
            String shippingEstimate = "";
            if (getIntent().hasExtra("arg_merchant_name")) {
                merchantName = getIntent().getStringExtra("arg_merchant_name");
            }
            if (getIntent().hasExtra("arg_shipping_estimate")) {
                shippingEstimate = getIntent().getStringExtra("arg_shipping_estimate");
            }
            text.setText("");
            if (!TextUtils.isEmpty(merchantName)) {
                text.append(getString(R.string.buy_today_from_x, merchantName));
            }
            if (!TextUtils.isEmpty(shippingEstimate)) {
                text.append(" " + shippingEstimate);
            }
            if (getIntent().hasExtra("arg_alternate_vintage_year")) {
                alternateVintageTextView.setVisibility(View.VISIBLE);
                alternateVintageTextView.setText(getIntent().getStringExtra("arg_alternate_vintage_year"));
            }
        } else {
            // Other cards format the message with the style name, which is null when no style
            // extra was passed.
            text.setText(getResources().getString(engagementCard.details.messageResId, wineStyleName));
        }

        ImageView close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(view -> {
                // Reports RESULT_CANCELED to the caller before finishing with the shared-element
                // exit transition.
                setResult(RESULT_CANCELED);
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_BUTTON_DISMISS, "Card id", engagementIndex);
                supportFinishAfterTransition();
            });
        }

        final WhitneyButton button = findViewById(R.id.button);
        View vintageCard20Button = findViewById(R.id.vc_buy_button_container);
        // Card 19 swaps the generic button for the buy container; every other card keeps the
        // generic button, and only a visible generic button gets text and a click handler further
        // down.
        if (EngagementCardType.values()[engagementIndex].details.id == EngagementCardType.NINETEEN.details.id) {
            button.setVisibility(View.GONE);
            vintageCard20Button.setVisibility(View.VISIBLE);

            final TextView symbolLeft = findViewById(R.id.vc_symbol_left);
            final TextView price = findViewById(R.id.vc_price);
            final TextView symbolRight = findViewById(R.id.vc_symbol_right);

            CheckoutPrice checkoutPrice = null;
            ArrayList<CheckoutPrice> checkoutPrices = null;
            if (getIntent().hasExtra("arg_checkout_price")) {
                checkoutPrice = (CheckoutPrice) getIntent().getSerializableExtra("arg_checkout_price");
            }
            if (getIntent().hasExtra("arg_checkout_prices")) {
                checkoutPrices = (ArrayList<CheckoutPrice>) getIntent().getSerializableExtra("arg_checkout_prices");
            }

            // Finds the cheapest listed price. The strict comparison keeps the first of equal
            // amounts, so for amounts 12.50, 9.99 and 9.99 the first 9.99 wins; an empty or absent
            // list leaves it null.
            CheckoutPrice lowestPrice = null;
            double tempLowestPrice = Double.MAX_VALUE;
            if (checkoutPrices != null) {
                for (CheckoutPrice cp : checkoutPrices) {
                    if (cp.amount < tempLowestPrice) {
                        tempLowestPrice = cp.amount;
                        lowestPrice = cp;
                    }
                }
            }
            // The lowest listed price is only used when no single price was passed
            if (checkoutPrice == null) {
                // If both extras are absent, no price is shown and nothing can be bought.
                checkoutPrice = lowestPrice;
            }

            if (checkoutPrice != null) {
                PriceViews.setPriceText(symbolLeft, price, symbolRight, checkoutPrice);
            } else {
                vintageCard20Button.setVisibility(View.GONE);
            }

            // Holds the chosen price for the lambda; the listener below is attached even when the
            // container was hidden for lack of a price.
            final CheckoutPrice price20 = checkoutPrice;
            vintageCard20Button.setOnClickListener(v -> {
                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_BUTTON_ACTION, "Card id", engagementIndex, "Action Button ID", 0);
                // Vintage, requested vintage and merchant ids fall back to 0 when their extras are
                // missing; offerAnotherVintage supplies the first two but not the merchant id.
                QuantityPickerDialog dialog = QuantityPickerDialog.newInstance(
                        price20,
                        getIntent().getLongExtra("VINTAGE_ID", 0),
                        getIntent().getLongExtra("arg_requested_vintage_id", 0),
                        getIntent().getLongExtra("arg_merchant_id", 0),
                        CheckoutSource.ENGAGEMENT_CARD.value,
                        FeedSource.ENGAGEMENT_CARD_19
                );

                // The referrer URL is the label URI when present, else the fallback image URI,
                // else null.
                String referrerUrl = null;
                Uri uri = perfectLabelUri;
                if (uri == null) uri = fallbackImageUri;
                if (uri != null) referrerUrl = uri.toString();

                dialog.referrerUrl = referrerUrl;
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            });
        } else {
            button.setVisibility(View.VISIBLE);
            vintageCard20Button.setVisibility(View.GONE);
        }

        if (button.getVisibility() == View.VISIBLE) {
            // Country cards format the button with a country name built from the stored country
            // code, which defaults to us. getDisplayCountry() without an argument names the
            // country in the device's default display locale, so with an English default the us
            // code gives United States.
            if (countryEngagementIds.contains(this.engagementIndex)) {
                String country = new Locale(
                        MainApplication.locale.getLanguage(),
                        MainApplication.getPreferences().getString("pref_key_country", "us"))
                        .getDisplayCountry();
                button.setText(getResources().getString(engagementCard.details.buttonResId, country));
            } else {
                button.setText(engagementCard.details.buttonResId);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the card's own action with the style id (0 when no extra was passed)
                    // and the current user id, then logs the tap and closes the card.
                    engagementCard.startAction(EngagementActivity.this, wineStyleId, CoreApplication.getCurrentUserId());
                    CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.ENGAGEMENT_CARD_BUTTON_ACTION, "Card id", engagementIndex, "Action Button ID", 0);
                    supportFinishAfterTransition();
                }
            });
        }
    }

    /**
     * Card 19's starter: with the flag engagement_cards on, shows a signed-in user once the first
     * priced vintage that a price answer gives in place of the one asked for (the offered vintage,
     * the one asked for, its year and its price).
     */
    public static void offerAnotherVintage(android.app.Activity activity, PriceAvailabilityResponse answer) {
        // Returns without launching when there is no answer or vintage map, no signed-in user (id
        // 0), the engagement_cards flag is not exactly 1, or card 19 was already marked seen for
        // this user by onCreate.
        long userId = CoreApplication.getCurrentUserId();
        if (answer == null || answer.vintages == null || userId == 0
                || RemoteConfigManager.getInstance().getLong(RemoteFlag.engagement_cards) != 1
                || MainApplication.getPreferences().getBoolean("EngagementCard-" + EngagementCardType.NINETEEN.details.id + userId, false)) {
            return;
        }
        // Each entry maps a requested vintage id to what the backend offers for it. Entries
        // offering that same vintage, lacking a vintage, or without a positive median price are
        // skipped, and only the first usable entry in the map's iteration order is launched.
        for (java.util.Map.Entry<Long, PriceAvailabilityBackend> entry : answer.vintages.entrySet()) {
            PriceAvailabilityBackend offered = entry.getValue();
            if (offered == null || offered.vintage == null || entry.getKey().equals(offered.vintage.getId()) || ActivityStore.getMedianPrice(offered) <= 0) {
                continue;
            }
            CheckoutPrice price = new CheckoutPrice();
            price.id = offered.price.id;
            price.amount = offered.price.amount;
            // The offered price's own currency wins; only when it is null and the answer has a
            // market is the market's currency used, so with both missing it stays null.
            price.currency = offered.price.currency != null || answer.market == null ? offered.price.currency : answer.market.currency;
            // No merchant, shipping or image extras are added, so on the launched card the message
            // text and image stay empty.
            activity.startActivity(new android.content.Intent(activity, EngagementActivity.class)
                    .putExtra(engagementIdExtraKey, EngagementCardType.NINETEEN.details.id)
                    .putExtra("VINTAGE_ID", offered.vintage.getId().longValue())
                    .putExtra("arg_requested_vintage_id", entry.getKey().longValue())
                    .putExtra("arg_alternate_vintage_year", offered.vintage.getYear())
                    .putExtra("arg_checkout_price", price));
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
