package app.network;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.soltator.databasemanager.vivinomodels.MarketPrice;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.models.MarketEditorial;
import com.squareup.picasso.Picasso;

import app.analytics.MarketEvent;
import app.api.ApiProvider;
import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.images.ImageConfig;
import app.location.FeedSource;
import app.location.ShareDialog;
import app.media.ImageUrls;
import app.vintage.band.ui.listener.BandClickHandler;

import java.util.Currency;
import java.util.function.Consumer;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.google.android.material.textfield.TextInputLayout;
import com.soltator.android.R;
import com.stripe.android.model.Card;

import app.market.checkout.form.AddressForm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers screens share: the connection state, clipboard, sizes and tints, a review's
 * author, the market editorial and opening or buying a wine from a band.
 */
public class NetworkUtils {

    /** True when the device has a connected network. */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) CoreApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isOnline();
    }

    public static boolean isAvailable() {
        return isOnline();
    }

    public static boolean isNetworkAvailable() {
        return isOnline();
    }

    /** Copies the text to the clipboard under the label and toasts the message. */
    public static void copyToClipboard(Context context, String label, String text, int messageRes) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** True on screens of the large size class or above. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Tints the drawable (if any) with the colour the theme attribute names. */
    public static void tintDrawable(Context context, Drawable drawable, int colorAttr) {
        if (drawable != null) {
            drawable.setColorFilter(themeColor(context, colorAttr), PorterDuff.Mode.SRC_IN);
        }
    }

    /** Shows the drawable in the image view, tinted with the theme attribute's colour. */
    public static void tintImageView(Context context, ImageView imageView, int drawableRes, int colorAttr) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable = drawable.mutate();
            tintDrawable(context, drawable, colorAttr);
        }
        imageView.setImageDrawable(drawable);
    }

    /** A background fading from the first colour to the second in the orientation. */
    public static void setGradientBackground(View view, int startColor, int endColor, GradientDrawable.Orientation orientation) {
        view.setBackground(new GradientDrawable(orientation, new int[]{startColor, endColor}));
    }

    /**
     * Shows a review's author: alias, round picture (placeholder without one), and the featured
     * and premium badges when they apply.
     */
    public static void bindReviewer(ReviewBackend review, TextView alias, ImageView picture, View featured, View premium) {
        UserBackend user = review.user;
        alias.setText(user == null ? null : user.getAlias());
        String image = user == null || user.image == null ? null : ImageUrls.toUrl(user.image.getLocation());
        if (image == null) {
            picture.setImageDrawable(ImageConfig.getPlaceholder());
        } else {
            Picasso.get().load(image).placeholder(ImageConfig.getPlaceholder()).transform(ImageConfig.profileTransformation).into(picture);
        }
        featured.setVisibility(user != null && Boolean.TRUE.equals(user.getIs_featured()) ? View.VISIBLE : View.GONE);
        premium.setVisibility(user != null && user.getPremium_subscription_id() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the wine's card from a band: reports the band action, then shows the card of the
     * stored vintage with the band's image.
     */
    public static void openVintage(Long vintageId, FragmentActivity activity, ImageView image, int bandPosition, String bandType, FeedSource source) {
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, "Band type", bandType,
                "Action", "Open vintage", "Position of the band", bandPosition);
        showVintage(vintageId, activity, image, source);
    }

    /**
     * A tap on a band card of a wine the backend sent: tells the band's click handler (when it has
     * one), then shows the card of the stored vintage with the card's image.
     */
    public static void onVintageClick(ImageView image, FragmentActivity activity, VintageBackend vintage, FeedSource source, BandClickHandler clickHandler, View view) {
        if (clickHandler != null) {
            clickHandler.onVintageClicked();
        }
        showVintage(vintage.getId(), activity, image, source);
    }

    /** Shows the card of the stored vintage with the band's image. */
    private static void showVintage(Long vintageId, FragmentActivity activity, ImageView image, FeedSource source) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setVintageId(vintageId);
        dialog.wineImage = image;
        dialog.source = source;
        dialog.show();
    }

    /**
     * A band card's buy button: opens the quantity picker (the start of checkout) for the stored
     * market price of the wine; nothing when it has none.
     */
    public static void onBuyClick(VintageBackend vintage, FeedSource source, FragmentManager fragmentManager, View view) {
        PriceAvailability availability = DatabaseHelper.getPriceAvailabilityDao().load(vintage.getId());
        MarketPrice price = availability == null ? null : availability.getMarketPrice();
        if (price == null || price.getAmount() == null) {
            return;
        }
        CheckoutPrice checkoutPrice = new CheckoutPrice();
        checkoutPrice.id = price.getId();
        checkoutPrice.amount = price.getAmount();
        checkoutPrice.discount_from_price = price.getDiscounted_from();
        checkoutPrice.currency = availability.getCurrency() == null ? null : Currency.getInstance(availability.getCurrency());
        QuantityPickerDialog.newInstance(checkoutPrice, vintage.getId(), vintage.getId(), null, source.name(), source)
                .show(fragmentManager, QuantityPickerDialog.class.getSimpleName());
    }

    /**
     * Fetches the market editorial of the user's country; the callback gets it on the main
     * thread, or null when there is none. A failure goes to onFailure when one is given.
     */
    public static void fetchEditorial(final Consumer<MarketEditorial> callback, final Consumer<Throwable> onFailure) {
        ApiProvider.getApi().getMarketEditorial(ErrorParser.getCountryCode()).enqueue(new Callback<MarketEditorial>() {
            @Override
            public void onResponse(Call<MarketEditorial> call, Response<MarketEditorial> response) {
                callback.accept(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<MarketEditorial> call, Throwable t) {
                if (onFailure != null) {
                    onFailure.accept(t);
                } else {
                    callback.accept(null);
                }
            }
        });
    }

    public static void loadMarketEditorial(Consumer<MarketEditorial> callback) {
        fetchEditorial(callback, null);
    }

    static int themeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** The bitmap turned by {@code degrees} (0 leaves it as it is); null stays null. */
    public static Bitmap adjustBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A cart is paid with PayPal where its merchant takes PayPal. */
    public static boolean isPayPalSupported(CartBackend cart) {
        return cart.merchant != null && cart.merchant.paypal;
    }

    /** Builds the address form of a checkout step into the container (see {@link AddressForm}). */
    public static AddressForm createAddressForm(Activity activity, String country, LinearLayout container, boolean isShipping, PurchaseOrderPreFill preFill) {
        return new AddressForm(activity, country, container, isShipping);
    }

    /**
     * A card number is 12 to 19 digits passing the Luhn check; the brand's icon is shown beside
     * it. An invalid number is marked on its field.
     */
    public static boolean validateCardNumber(Activity activity, TextView number, View monthYearContainer, boolean animate,
                                             ImageView typeIcon, EditText cvc, TextInputLayout layout) {
        String digits = number.getText().toString().replaceAll("[\\s-]", "");
        showCardType(new Card.Builder(digits, null, null, null).build().getBrand(), typeIcon);
        boolean valid = digits.matches("[0-9]{12,19}");
        int sum = 0;
        for (int i = 0; valid && i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        valid = valid && sum % 10 == 0;
        if (!valid) layout.setError(activity.getString(R.string.checkout_card_invalid_number));
        return valid;
    }

    /** The expiry month is 1 to 12. */
    public static boolean validateMonth(Activity activity, TextView month, TextView year, View cvcContainer, boolean animate,
                                        TextInputLayout monthLayout, TextInputLayout yearLayout) {
        int value = parse(month);
        boolean valid = value >= 1 && value <= 12;
        if (!valid) monthLayout.setError(activity.getString(R.string.checkout_card_invalid_month));
        return valid;
    }

    /** The expiry year is given with two or four digits and is not before this year. */
    public static boolean validateYear(Activity activity, TextView month, TextView year, View cvcContainer, boolean animate,
                                       TextInputLayout yearLayout) {
        int value = fullYear(year);
        boolean valid = value >= java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        if (!valid) yearLayout.setError(activity.getString(R.string.checkout_card_invalid_year));
        return valid;
    }

    /** The card is still valid: the end of its expiry month is not past. */
    public static boolean validateExpiryDate(Activity activity, TextView month, TextView year, View cvcContainer, boolean animate,
                                             TextInputLayout monthLayout, TextInputLayout yearLayout) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int y = fullYear(year), m = parse(month);
        boolean valid = y > now.get(java.util.Calendar.YEAR) || (y == now.get(java.util.Calendar.YEAR) && m >= now.get(java.util.Calendar.MONTH) + 1);
        if (!valid) monthLayout.setError(activity.getString(R.string.checkout_card_expired));
        return valid;
    }

    /** Shows the icon of a card brand (none for no brand). */
    public static void showCardType(String brand, ImageView icon) {
        if (icon == null) return;
        int drawable = brand == null ? 0 : Card.VISA.equals(brand) ? R.drawable.card_visa
                : Card.MASTERCARD.equals(brand) ? R.drawable.card_mastercard
                : Card.AMERICAN_EXPRESS.equals(brand) ? R.drawable.card_amex : R.drawable.card_other;
        icon.setImageResource(drawable);
        icon.setContentDescription(brand);
    }

    private static int parse(TextView field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int fullYear(TextView year) {
        int value = parse(year);
        return value >= 0 && value < 100 ? 2000 + value : value;
    }
}
