package com.android.vivino.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Text formatting: prices, review ages and filter labels.
 */
public class TextUtils {

    /** Colour of the selected parts of a filter label. */
    public static final int FILTER_COLOR = 0xFFB5121B;

    /**
     * The amount in the currency, formatted for the locale, with no decimals when the amount is
     * whole: 12 USD in Locale.US is "$12" and 12.5 is "$12.50". Without a currency, only the
     * number is formatted.
     */
    public static String avgPriceFormatter(double amount, Currency currency, Locale locale) {
        NumberFormat format = priceFormat(currency, locale);
        if (amount == Math.rint(amount)) {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(0);
        }
        return format.format(amount);
    }

    /**
     * The amount in the currency, formatted for the locale, always with the currency's decimals:
     * 12 USD in Locale.US is "$12.00".
     */
    public static String avgPriceFormatterWithZeroes(double amount, Currency currency, Locale locale) {
        return priceFormat(currency, locale).format(amount);
    }

    static NumberFormat priceFormat(Currency currency, Locale locale) {
        Locale l = locale != null ? locale : Locale.getDefault();
        if (currency == null) {
            NumberFormat format = NumberFormat.getNumberInstance(l);
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            return format;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(l);
        format.setCurrency(currency);
        int digits = Math.max(0, currency.getDefaultFractionDigits());
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format;
    }

    /** How long ago a review was written, in days ("Today", "Yesterday", "3 days ago"). */
    public static String getLogManagerReviewsDaysPassed(Context context, Date created) {
        if (created == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(created.getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * A filter label with each selected country name in it in the filter colour; a selected
     * label is bold as a whole.
     */
    public static SpannableStringBuilder addFilterColor(String text, String[] selectedCountries, boolean selected) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text != null ? text : "");
        String label = builder.toString();
        if (selectedCountries != null) {
            for (String country : selectedCountries) {
                if (country == null || country.isEmpty()) {
                    continue;
                }
                for (int i = label.indexOf(country); i >= 0; i = label.indexOf(country, i + country.length())) {
                    builder.setSpan(new ForegroundColorSpan(FILTER_COLOR), i, i + country.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (selected && builder.length() > 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
