/*
 * Provides image transformations and price formatting for price rows. The static block builds a
 * rounded-corner transformation and one that draws an image over a light grey background.
 * getTransformations returns them grey first, so the grey fill is rounded together with the image.
 * Each setPriceText overload funnels a price and currency into the float-and-Currency form, which
 * splits the formatted price across a prefix, an amount and a suffix TextView.
 */
package app.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.views.TextUtils;
import com.soltator.android.R;

import androidx.core.content.ContextCompat;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class PriceViews {
    public static Transformation roundedTransform;
    public static Transformation greyBackgroundTransform;
    /**
     * Filled once by getTransformations and shared by every caller, so changing it affects all of
     * them.
     */
    public static final List<Transformation> transformations = new ArrayList<>();

    static {
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
        builder.cornerRadiusDp(4.0F);
        builder.borderWidthDp(.65f);
        builder.borderColor(android.R.color.transparent);
        roundedTransform = builder.build();

        greyBackgroundTransform = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // RGB_565 has no alpha, so after the grey fill any transparent source pixels show
                // as grey.
                Bitmap copy = Bitmap.createBitmap(
                        source.getWidth(), source.getHeight(),
                        Bitmap.Config.RGB_565);
                copy.eraseColor(ContextCompat.getColor(MainApplication.appContext, R.color.light_light_grey));
                Canvas c = new Canvas(copy);
                c.drawBitmap(source, new Matrix(), null);
                // The source is recycled because a new bitmap is returned, as Picasso requires of
                // a transformation.
                source.recycle();
                return copy;
            }

            @Override
            public String key() {
                // Picasso uses this key to tell cached results of this transformation apart.
                return "grey_background";
            }
        };
    }

    public static List<Transformation> getTransformations() {
        if (transformations.isEmpty()) {
            transformations.add(greyBackgroundTransform);
            transformations.add(roundedTransform);
        }
        return transformations;
    }

    public static void setPriceText(TextView prefix, TextView price, TextView suffix, CheckoutPrice p) {
        setPriceText(prefix, price, suffix, p.amount, p.currency);
    }

    public static void setPriceText(TextView prefix, TextView price, TextView suffix, PriceAvailability pa) {
        setPriceText(prefix, price, suffix, ActivityStore.getPriceAmount(pa), pa.getCurrency());
    }

    public static void setPriceText(TextView prefix, TextView price, TextView suffix, PriceAvailabilityResponse.Price p) {
        setPriceText(prefix, price, suffix, p.amount, p.currency);
    }

    public static void setPriceText(TextView prefixTextView, TextView priceTextView, TextView suffixTextView, float p, Currency c) {
        String formattedPrice = TextUtils.avgPriceFormatter(p, c, MainApplication.locale);
        if (c != null) {
            // The currency code and the locale symbol are both removed, so "$12.50" leaves "12.50"
            // for the amount view.
            String priceCurrencyGone = formattedPrice.replace(c.getCurrencyCode(), "").replace(c.getSymbol(MainApplication.locale), "");
            String currencySymbol = c.getSymbol(MainApplication.locale);
            // A formatted price starting with a digit carries its symbol after the amount; the other
            // side is cleared, so a reused row never shows two symbols.
            boolean symbolAfter = formattedPrice.length() > 0 && Character.isDigit(formattedPrice.charAt(0));
            suffixTextView.setText(symbolAfter ? currencySymbol : "");
            prefixTextView.setText(symbolAfter ? "" : currencySymbol);

            priceTextView.setText(priceCurrencyGone);
        } else {
            prefixTextView.setText("");
            suffixTextView.setText("");
            priceTextView.setText(formattedPrice);
        }
    }

    /**
     * As the Currency form, for a currency stored as its ISO code (null: no currency).
     */
    public static void setPriceText(TextView prefixTextView, TextView priceTextView, TextView suffixTextView, float p, String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know.
        setPriceText(prefixTextView, priceTextView, suffixTextView, p, currencyCode == null ? null : Currency.getInstance(currencyCode));
    }
}
