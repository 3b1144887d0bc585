package app.location;

import java.util.Locale;

/**
 * Country names for display, from a two-letter country code.
 */
public class CountryNames {
    /** The country's name in the device language; the code itself when the locale knows none. */
    public static String getName(String countryCode) {
        if (countryCode == null) {
            return null;
        }
        String name = new Locale("", countryCode.toUpperCase(Locale.US)).getDisplayCountry();
        return name.isEmpty() ? countryCode : name;
    }
}
