/*
 * Shows a bundle of wines as a swipeable pager with one page per entry in the case's contents, a
 * total price and two checkout buttons. onCreate reads the case, an optional background image URL
 * and a feed source from the intent extras, then hands the case to the pager adapter. The adapter
 * builds one item fragment per index. Checkout runs on a worker thread: it deletes any existing
 * cart for the case's merchant, adds each item again with blocking calls, and opens the prefill
 * checkout screen with the last returned cart id. The static helpers format price, origin and
 * vintage text for both the activity and the item fragment.
 */
package com.soltator.android.marketsection.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.jsonModels.MixedCase;
import com.android.vivino.restmanager.jsonModels.MixedCaseItem;
import com.android.vivino.restmanager.jsonModels.MixedContent;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.views.SpannableTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;
import com.soltator.android.marketsection.ParallaxViewPager;
import com.soltator.android.R;
import com.soltator.checkout.CheckPrefilDataActivity;
import com.soltator.checkout.OrderPriceFragment;

import app.location.CartManager;
import app.location.FeedSource;
import app.location.ShareDialog;

import app.common.ErrorParser;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.api.ApiProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.payment.ViewHelper;

import retrofit2.Response;

import java.util.Currency;
import java.util.Locale;

public class MixedCaseActivity extends BaseActivity {
    /**
     * Log tag used by the checkout worker thread for its warnings and errors.
     */
    public static final String TAG = MixedCaseActivity.class.getSimpleName();
    public Toolbar toolbar;
    public View swipeHint;
    public ParallaxViewPager parallaxViewPager;
    public TextView shippingInfo;
    public TextView freeShipping;
    /**
     * Set only when the intent carries "mixed_case"; startCheckout returns at once while it is
     * null.
     */
    public MixedCase mixedCase;
    public TextView symbolLeft;
    public TextView priceText;
    public TextView symbolRight;
    public View checkoutButton;
    public View googlePayButton;
    public ContentLoadingProgressBar loadingBar;
    /**
     * Sent with every addItemToCart call; falls back to FeedSource.MIXED_CASE.value when the
     * extras carry no "mixed_case_source".
     */
    public String source;

    /**
     * Picks one of five formats by testing, in order, which of country, region and a known wine
     * type are present. For example, country "fr" with an empty region and type UNKNOWN fails the
     * first two branches on the type and lands in the third, which uses flag_country and the
     * country's display name in MainApplication.locale. With an empty country and an UNKNOWN type
     * no branch matches, so the view keeps its old text. wineType must be non-null because equals
     * is called on it.
     */
    public static void setOriginText(TextView textView, String country, String region, WineType wineType) {
        Context context = CoreApplication.instance;

        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(region) && !wineType.equals(WineType.UNKNOWN)) {
            textView.setText(context.getResources().getString(R.string.flag_type_region_country, country, ErrorParser.getWineTypeName(wineType, context), region, new Locale("", country).getDisplayCountry(MainApplication.locale)));
        } else if (!TextUtils.isEmpty(country) && TextUtils.isEmpty(region) && !wineType.equals(WineType.UNKNOWN)) {
            textView.setText(context.getResources().getString(R.string.flag_type_country, country, ErrorParser.getWineTypeName(wineType, context), new Locale("", country).getDisplayCountry(MainApplication.locale)));
        } else if (!TextUtils.isEmpty(country) && TextUtils.isEmpty(region)) {
            textView.setText(context.getResources().getString(R.string.flag_country, country, new Locale("", country).getDisplayCountry(MainApplication.locale)));
        } else if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(region)) {
            textView.setText(context.getResources().getString(R.string.flag_region_country, country, region, new Locale("", country).getDisplayCountry(MainApplication.locale)));
        } else if (!wineType.equals(WineType.UNKNOWN)) {
            textView.setText(ErrorParser.getWineTypeName(wineType, context));
        }
    }

    /**
     * The views are bound and the navigation is wired before the extras are checked, so this setup
     * also runs when the activity finishes at once for lack of extras.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixed_case);

        shippingInfo = findViewById(R.id.shipping_info);
        freeShipping = findViewById(R.id.free_shipping);
        parallaxViewPager = findViewById(R.id.mixed_case_content);
        googlePayButton = findViewById(R.id.google_pay);
        checkoutButton = findViewById(R.id.checkout);
        symbolLeft = findViewById(R.id.symbol_left);
        priceText = findViewById(R.id.price);
        symbolRight = findViewById(R.id.symbol_right);
        toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading);
        swipeHint = findViewById(R.id.right);

        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(view -> supportFinishAfterTransition());
        // Jumps to the second page; the page listener below fades the hint once that page is
        // selected.
        swipeHint.setOnClickListener(view -> parallaxViewPager.setCurrentItem(1));

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            supportFinishAfterTransition();
        } else {
            // The source defaults to the mixed-case feed value when the key is absent.
            source = extras.containsKey("mixed_case_source") ? extras.getString("mixed_case_source") : FeedSource.MIXED_CASE.value;

            if (extras.containsKey("mixed_case_background")) {
                // Picasso's get() blocks, so the bitmap loads on its own thread and is handed back
                // to the UI thread. Any load error is swallowed and leaves the parallax background
                // cleared.
                parallaxViewPager.setParallax(null);
                new Thread(() -> {
                    Bitmap bitmap = null;

                    try {
                        bitmap = Picasso.get().load(extras.getString("mixed_case_background")).get();
                    } catch (Exception ignored) {
                    }

                    if (bitmap != null) {
                        // Copied into a separate local because a lambda may capture only
                        // effectively final variables.
                        Bitmap finalBitmap = bitmap;
                        runOnUiThread(() -> parallaxViewPager.setParallax(finalBitmap));
                    }
                }).start();
            }

            if (extras.containsKey("mixed_case")) {
                mixedCase = (MixedCase) getIntent().getSerializableExtra("mixed_case");
                parallaxViewPager.setAdapter(new MixedCasePagerAdapter(getSupportFragmentManager(), mixedCase));
                // Placeholder text; setPriceText below overwrites it with the formatted amount.
                priceText.setText(String.valueOf(mixedCase.totalPrice));

                // Swaps the two shipping labels; when the case does not qualify, both keep their
                // layout visibility.
                if (mixedCase.qualifyFreeShipping) {
                    freeShipping.setVisibility(View.VISIBLE);
                    shippingInfo.setVisibility(View.GONE);
                }

                // The currency of the first item's price is used for the whole total, so an empty
                // contents list would throw here.
                setPriceText(symbolLeft, priceText, symbolRight, mixedCase.totalPrice, mixedCase.contents.get(0).item.price.currency);
            }

            // Both buttons go through the same checkout path and differ only in the payment method
            // passed.
            checkoutButton.setOnClickListener(view -> startCheckout(OrderPriceFragment.PaymentMethod.CREDIT_CARD));

            googlePayButton.setOnClickListener(view -> startCheckout(OrderPriceFragment.PaymentMethod.GOOGLE_PAY));

            // The Google Pay button stays in its layout state until ViewHelper reports it is
            // ready; a failure changes nothing.
            ViewHelper.show(this, new ViewHelper.Callback() {
                @Override public void onReady() {
                    googlePayButton.setVisibility(View.VISIBLE);
                }

                @Override public void onFailure() {
                }
            });

            parallaxViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override public void onPageScrollStateChanged(int state) {
                }

                @Override public void onPageSelected(int position) {
                    // The alpha check stops the fade from being restarted on every later visit to
                    // page 1.
                    if (swipeHint.getAlpha() != 0f && position == 1) {
                        swipeHint.animate().alpha(0f).start();
                    }
                }
            });

            // The analytics event uses the style id of the first item and fires only when a case
            // was loaded.
            if (mixedCase != null) {
                CoreApplication.instance.onTaskEvent(AnalyticsEvent.MARKET_SHOW_BAND, "Band type", "Mixed case page", "style_id", mixedCase.contents.get(0).item.vintage.wine.getStyle_id(), "merchant_id", mixedCase.merchantId, "total_price", mixedCase.totalPrice, "average_rating", mixedCase.averageRating, "qualify_free_shipping", mixedCase.qualifyFreeShipping);
            }
        }
    }

    /**
     * Shows the loading bar, then on a worker thread logs the action and finds the first cart in
     * CartManager.carts with the case's merchant id, which it deletes. It then adds each content
     * entry with a blocking request. Each successful response overwrites shoppingCartId, so the
     * last success wins, while failures are only logged. Any exception skips the checkout, and the
     * finally block always hides the bar.
     */
    public final void startCheckout(OrderPriceFragment.PaymentMethod paymentMethod) {
        if (mixedCase == null) {
            return;
        }

        // Posted so that show() runs on the view's UI thread.
        loadingBar.post(() -> loadingBar.show());

        new Thread(() -> {
            try {
                CoreApplication.instance.onTaskEvent(AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "Mixed case page", "Action", OrderPriceFragment.PaymentMethod.GOOGLE_PAY.equals(paymentMethod) ? "Google Pay pressed" : "Checkout", "style_id", mixedCase.contents.get(0).item.vintage.wine.getStyle_id(), "merchant_id", mixedCase.merchantId, "total_price", mixedCase.totalPrice, "average_rating", mixedCase.averageRating, "qualify_free_shipping", mixedCase.qualifyFreeShipping);
                long merchantId = mixedCase.merchantId;
                CartBackend current = null;

                for (CartBackend cartBackend : CartManager.carts) {
                    if (cartBackend.merchant_id == merchantId) {
                        current = cartBackend;
                        // Only the first matching cart is deleted.
                        break;
                    }
                }

                if (current != null) {
                    // The delete result is not checked; execute() blocks this worker thread until
                    // the call completes.
                    ApiProvider.getInstance().getApi().deleteCart(current.id).execute();
                }

                // Zero marks that no item has been added yet and gates the checkout launch below.
                long shoppingCartId = 0;
                String country = ApiProvider.getInstance().getPreferences().getString("pref_key_country", "us");
                // The country preference defaults to "us"; the state preference may be null before
                // it is turned into a code.
                String state = Address.getStateCode(ApiProvider.getInstance().getPreferences().getString("pref_key_state", null), this);

                for (MixedContent mixedContent : mixedCase.contents) {
                    MixedCaseItem cartItem = mixedContent.item;
                    // Built from the price id, the large image URL as a string, the vintage id and
                    // the entry's quantity.
                    PostCartBody postCartBody = new PostCartBody(cartItem.price.id, cartItem.vintage.image.variations.large.toString(), cartItem.vintage.getId(), mixedContent.quantity);
                    Response<CartBackend> response = ApiProvider.getInstance().getApi().addItemToCart(postCartBody, country, state, source).execute();

                    if (response.isSuccessful()) {
                        shoppingCartId = response.body().id;
                    } else {
                        Log.w(TAG, "Not added...");
                    }
                }

                // For example, with three entries where the first two return cart 55 and the third
                // fails, the id stays 55 and checkout opens on a cart holding two items. If every
                // add fails, no screen opens.
                if (shoppingCartId > 0) {
                    Intent checkout = new Intent(this, CheckPrefilDataActivity.class);
                    // Only the Google Pay path passes the payment method; the credit card path
                    // leaves the extra out.
                    if (OrderPriceFragment.PaymentMethod.GOOGLE_PAY.equals(paymentMethod)) {
                        checkout.putExtra("ARG_PAYMENT_METHOD", paymentMethod);
                    }
                    checkout.putExtra("ARG_SHOPPING_CART_ID", shoppingCartId);
                    startActivity(checkout);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            } finally {
                // Posted to the UI thread because this finally block runs on the worker thread.
                loadingBar.post(() -> loadingBar.hide());
            }
        }).start();
    }

    /**
     * Formats the amount with avgPriceFormatter and puts the currency symbol on the right when the
     * formatted string starts with a digit, otherwise on the left, including when the string is
     * empty. Only one symbol view is written, so the other keeps whatever text it had. The middle
     * view gets the formatted string with both the currency code and the locale symbol removed.
     */
    public static void setPriceText(TextView symbolLeft, TextView priceText, TextView symbolRight, double price, Currency currency) {
        Locale locale = MainApplication.locale;
        String priceString = com.android.vivino.views.TextUtils.avgPriceFormatter(price, currency, MainApplication.locale);

        if (priceString.length() > 0 && Character.isDigit(priceString.charAt(0))) {
            symbolRight.setText(currency.getSymbol(locale));
        } else {
            symbolLeft.setText(currency.getSymbol(locale));
        }

        priceText.setText(priceString.replace(currency.getCurrencyCode(), "").replace(currency.getSymbol(locale), ""));
    }

    /**
     * Matches the name case-insensitively. "U.V." shows only the vintage, passed as-is even when
     * null. "N.V." shows the vintage followed by the n_v string. Any other name gives "vintage
     * name" with nulls turned into empty strings, so "2015" and "Reserve" give "2015 Reserve".
     */
    @SuppressLint("SetTextI18n") public static void setVintageText(TextView textView, String name, String vintage) {

        if ("U.V.".equalsIgnoreCase(name)) {
            textView.setText(vintage);
        } else if ("N.V.".equalsIgnoreCase(name)) {
            textView.setText((vintage == null ? "" : vintage) + ' ' + textView.getContext().getString(R.string.n_v));
        } else {
            textView.setText((vintage == null ? "" : vintage) + ' ' + (name == null ? "" : name));
        }
    }

    /**
     * One pager page: it receives the whole case plus an index through its arguments, so the pager
     * can recreate it from saved state.
     */
    public static class MixedCaseItemFragment extends Fragment {
        /**
         * Assigned in onCreateView and read by bottomSheetCallback to undo hiding.
         */
        public BottomSheetBehavior bottomSheet;

        /**
         * The whole case is serialized into every page's arguments; position selects the entry
         * that page shows.
         */
        public static MixedCaseItemFragment newInstance(MixedCase mixedCase, int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("mixed_case", mixedCase);
            bundle.putInt("position", position);
            MixedCaseItemFragment itemFragment = new MixedCaseItemFragment();
            itemFragment.setArguments(bundle);
            return itemFragment;
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_mixed_case_item, container, false);

            ImageView bottle1 = view.findViewById(R.id.bottle_1);
            ImageView bottle2 = view.findViewById(R.id.bottle_2);
            TextView rating = view.findViewById(R.id.rating);
            TextView symbolLeft = view.findViewById(R.id.symbol_left);
            TextView price = view.findViewById(R.id.price);
            TextView symbolRight = view.findViewById(R.id.symbol_right);
            RatingBar ratingBar = view.findViewById(R.id.star_rating);
            TextView ratingCount = view.findViewById(R.id.rating_count);
            TextView wineryText = view.findViewById(R.id.winery_name);
            TextView vintageText = view.findViewById(R.id.wine_name);
            SpannableTextView typeRegionCountry = view.findViewById(R.id.type_region_country);
            FrameLayout layout = view.findViewById(R.id.bottom_sheet);

            MixedCase mixedCase = (MixedCase) getArguments().getSerializable("mixed_case");
            // The position must lie within the contents list, or get() below throws.
            int position = getArguments().getInt("position");
            MixedContent content = mixedCase.contents.get(position);
            VintageBackend vintage = content.item.vintage;
            // The same bottle_large image is loaded into both image views.
            Uri originalImage = vintage.image.variations.bottle_large;

            // Posted so the request starts after the view is attached; fit() needs the target's
            // measured size.
            bottle1.post(() -> {
                RequestCreator imageRequest = Picasso.get().load(originalImage);
                imageRequest.fit();
                imageRequest.placeholder(R.drawable.bottle_placeholder);
                imageRequest.centerInside();
                imageRequest.into(bottle1, null);
            });

            bottle2.post(() -> {
                RequestCreator imageRequest = Picasso.get().load(originalImage);
                imageRequest.fit();
                imageRequest.placeholder(R.drawable.bottle_placeholder);
                imageRequest.centerInside();
                imageRequest.into(bottle2, null);
            });

            rating.setText(vintage.statistics.getRatings_average().toString());
            ratingBar.setRating(vintage.statistics.getRatings_average());
            int ratingCountInt = vintage.statistics.getRatings_count();
            // The count both selects the plural form and fills its placeholder.
            ratingCount.setText(getResources().getQuantityString(R.plurals.ratings_plural, ratingCountInt, ratingCountInt));
            wineryText.setText(vintage.wine.winery.getName());

            // Both bottles and the sheet open the same dialog; the bottles pass themselves as the
            // anchor, and the sheet passes null.
            bottle1.setOnClickListener(view1 -> openWine(vintage, content.item.price.id, mixedCase, bottle1));
            bottle2.setOnClickListener(view1 -> openWine(vintage, content.item.price.id, mixedCase, bottle2));

            Region region = vintage.wine.region;

            vintageText.setText(vintage.getName());

            setPriceText(symbolLeft, price, symbolRight, content.item.price.amount, content.item.price.currency);
            // The wine must have a region, since its country and name are read without a null
            // check.
            setOriginText(typeRegionCountry, region.getCountry(), region.getName(), vintage.wine.getType_id());

            // BottomSheetBehavior.from throws if the layout's parent does not give it a
            // BottomSheetBehavior.
            bottomSheet = BottomSheetBehavior.from(layout);
            bottomSheet.setBottomSheetCallback(bottomSheetCallback);

            layout.setOnClickListener(view1 -> openWine(vintage, content.item.price.id, mixedCase, null));
            return view;
        }

        /**
         * Created with the fragment and attached in onCreateView.
         */
        public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(View bottomSheet, int newState) {
                // Collapse the sheet instead of letting it be hidden
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Refers to the fragment's field explicitly because the callback parameter of
                    // the same name is the sheet view.
                    MixedCaseItemFragment.this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override public void onSlide(View bottomSheet, float slideOffset) {
            }
        };

        /**
         * Logs the action with the first item's style id, then opens a ShareDialog for the vintage
         * with the merchant, the price id, price display turned on and the given view, possibly
         * null, as its anchor.
         */
        public final void openWine(VintageBackend vintage, Long id, MixedCase mixedCase, ImageView bottle1) {
            CoreApplication.instance.onTaskEvent(AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "Mixed case page", "Action", "Open wine", "style_id", mixedCase.contents.get(0).item.vintage.wine.getStyle_id(), "merchant_id", mixedCase.merchantId, "total_price", mixedCase.totalPrice, "average_rating", mixedCase.averageRating, "qualify_free_shipping", mixedCase.qualifyFreeShipping);
            FragmentActivity activity = getActivity();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.setVintageId(vintage.getId());
            shareDialog.anchor = bottle1;
            shareDialog.merchantId = mixedCase.merchantId;
            shareDialog.priceId = id;
            shareDialog.showPrice = true;
            shareDialog.show();
        }
    }

    /**
     * An inner class that keeps the activity's reference. The state-saving base class lets
     * off-screen pages be destroyed and rebuilt from their arguments.
     */
    public class MixedCasePagerAdapter extends FragmentStatePagerAdapter {
        public final MixedCase mixedCase;
        /**
         * Live fragments by position: filled in instantiateItem and cleared in destroyItem.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public MixedCasePagerAdapter(FragmentManager fm, MixedCase mixedCase) {
            super(fm);
            this.mixedCase = mixedCase;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment each call; the base class calls this only when it has no fragment for
            // the position.
            return MixedCaseItemFragment.newInstance(mixedCase, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override public int getCount() {
            // One page per content entry.
            return mixedCase.contents.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}
