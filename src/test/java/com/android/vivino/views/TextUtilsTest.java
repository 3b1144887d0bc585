/*
 * Checks TextUtils' price strings and the spans it puts on filter labels, run under Robolectric so
 * the Android text classes behave as on a device.
 */
package com.android.vivino.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Currency;
import java.util.Locale;

/** Price formats and filter label colours. */
@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

    @Test
    public void pricesDropDecimalsOnlyWhenWholeUnlessZeroesAreAsked() {
        Currency usd = Currency.getInstance("USD");
        // 12f has no fraction, so no decimals are written; 12.5 gets two, and 1234.05 also shows
        // the US grouping comma.
        assertEquals("$12", TextUtils.avgPriceFormatter(12f, usd, Locale.US));
        assertEquals("$12.50", TextUtils.avgPriceFormatter(12.5, usd, Locale.US));
        assertEquals("$1,234.05", TextUtils.avgPriceFormatter(1234.05, usd, Locale.US));
        // The zero-keeping form writes .00 on a whole dollar amount, but JPY has no minor unit, so
        // it stays at ¥1,200; with a null currency only the number is written.
        assertEquals("$12.00", TextUtils.avgPriceFormatterWithZeroes(12, usd, Locale.US));
        assertEquals("¥1,200", TextUtils.avgPriceFormatterWithZeroes(1200, Currency.getInstance("JPY"), Locale.US));
        assertEquals("7.00", TextUtils.avgPriceFormatterWithZeroes(7, null, Locale.US));
    }

    @Test
    public void selectedCountriesAreColouredAndASelectedLabelIsBold() {
        // France is selected and occurs twice, so it gets two colour spans, at 0 and at 15 (the
        // length of "France, Italy, "); Spain does not occur and Italy is not selected.
        SpannableStringBuilder label = TextUtils.addFilterColor("France, Italy, France", new String[]{"France", "Spain"}, false);
        ForegroundColorSpan[] colours = label.getSpans(0, label.length(), ForegroundColorSpan.class);
        int[] starts = new int[colours.length];
        for (int i = 0; i < colours.length; i++) {
            starts[i] = label.getSpanStart(colours[i]);
        }
        assertArrayEquals(new int[]{0, 15}, starts);
        assertEquals(0, label.getSpans(0, label.length(), StyleSpan.class).length);

        // With no selection and the flag true, one bold span covers the whole five-letter label.
        SpannableStringBuilder selected = TextUtils.addFilterColor("Italy", null, true);
        StyleSpan[] bold = selected.getSpans(0, selected.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(5, selected.getSpanEnd(bold[0]));
    }
}
