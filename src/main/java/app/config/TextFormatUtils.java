package app.config;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TextFormatUtils {
    /**
     * Format given date to iso8601 format
     */
    public static String getISO8601Date(Date date) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII. The output is whole seconds in UTC with a literal Z.
        final TimeZone utc = TimeZone.getTimeZone("UTC");
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(utc);
        return sdf.format(date);
    }

    /**
     * Returns ordinal suffix for a given number (1st, 2nd, 13th ...)
     *
     * @param number number to add suffix
     * @return input number and its ordinal suffix (st, nd ..)
     */
    public static String getOrdinalSuffix(final int number) {
        // A tens digit of 1 forces "th": 12 gives 12th and 112 gives 112th, but 22 gives 22nd.
        // Negative numbers always get "th".
        long mod = number % 100;

        int unitsValue = (int) (number % 10);
        int tensValue = (int) mod / 10;

        if (tensValue == 1) {
            return number + "th";
        }

        switch (unitsValue) {
            case 1:
                return number + "st";
            case 2:
                return number + "nd";
            case 3:
                return number + "rd";
            default:
                return number + "th";
        }
    }

    /**
     * @param input string
     * @return true if strings contain a letter
     */
    public static boolean isContainsLetter(CharSequence input) {
        // Any Unicode letter counts, not only ASCII.
        char[] arr = input.toString().toCharArray();
        for (char a : arr) {
            if (Character.isLetter(a))
                return true;
        }

        return false;
    }

    public static String joinWithoutNulls(List data) {
        // Changes the caller's list in place. A list that rejects removal throws, so a copy is
        // filtered instead. Items are joined with "," and no space; an empty list gives "".
        try {
            removeNulls(data);
        } catch (Exception e) {
            data = new LinkedList<>(data);
            removeNulls(data);
        }
        return TextUtils.join(",", data);
    }

    /**
     * Removes nulls from given list (objects only)
     */
    public static void removeNulls(List data) {
        // A singleton of null removes every null, not just the first.
        data.removeAll(Collections.singleton(null));
    }
}
