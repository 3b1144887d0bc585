package app.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.views.TextUtils;
import com.soltator.android.views.R;

import h.k.a.b;
import h.k.a.c;

import h.p.a.g0;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class PriceViews {
    public static g0 roundedTransform;
    public static g0 greyBackgroundTransform;
    public static final List<g0> transformations = new ArrayList<>();

    static {
        c builder = new c();
        builder.b(4.0F);
        builder.a(.65f);
        builder.a(android.R.color.transparent);
        roundedTransform = new b(builder);

        greyBackgroundTransform = new g0() {
            @Override
            public Bitmap a(Bitmap source) {
                // An RGB_565 copy has no alpha channel, so transparent source pixels show the grey
                // fill painted by eraseColor.
                Bitmap copy = Bitmap.createBitmap(
                        source.getWidth(), source.getHeight(),
                        Bitmap.Config.RGB_565);
                copy.eraseColor(e.i.b.a.a(MainApplication.appContext, R.color.light_light_grey));
                Canvas c = new Canvas(copy);
                c.drawBitmap(source, new Matrix(), null);
                // The source bitmap is recycled here and must not be used after this transform
                // returns.
                source.recycle();
                return copy;
            }

            @Override
            public String key() {
                return "grey_background";
            }
        };
    }

    /**
     * The list is filled on first call, grey background before rounding. The same shared list is
     * returned every time, so callers must not change it.
     */
    public static List<g0> getTransformations() {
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

    /**
     * Splits a formatted price into three views, e.g. "$12.50" gives prefix "$" and price "12.50".
     */
    public static void setPriceText(TextView prefixTextView, TextView priceTextView, TextView suffixTextView, float p, Currency c) {
        String formattedPrice = TextUtils.avgPriceFormatter(p, c, MainApplication.locale);
        if (c != null) {
            // Both the currency code and the locale symbol are removed so the middle view holds
            // only the amount.
            String priceCurrencyGone = formattedPrice.replace(c.getCurrencyCode(), "").replace(c.getSymbol(MainApplication.locale), "");
            String currencySymbol = c.getSymbol(MainApplication.locale);
            // A formatted price starting with a digit carries its symbol after the amount
            if (formattedPrice.length() > 0 && Character.isDigit(formattedPrice.charAt(0)))
                suffixTextView.setText(currencySymbol);
            else
                prefixTextView.setText(currencySymbol);

            priceTextView.setText(priceCurrencyGone);
        } else {
            // With no currency, both side views are cleared and the whole formatted string goes in
            // the middle.
            prefixTextView.setText("");
            suffixTextView.setText("");
            priceTextView.setText(formattedPrice);
        }
    }
}
