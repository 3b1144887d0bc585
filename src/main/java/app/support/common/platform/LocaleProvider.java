package app.support.common.platform;

import java.util.Locale;

/** The locale support dates are written and read in: the device's. */
public class LocaleProvider {
    public Locale getCurrentLocale() {
        return Locale.getDefault();
    }
}
