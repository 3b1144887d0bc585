package app.support.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Date formats of the support chat. */
public final class DateUtils {
    /** The format message times are stored and exchanged in (UTC). */
    public static final SimpleDateFormat storageTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        storageTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DateUtils() {
    }

    public static SimpleDateFormat getDateFormatter(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }

    /** Milliseconds of a storage time; 0 when it does not parse. */
    public static long convertToEpochTime(String storageTime) {
        try {
            synchronized (storageTimeFormat) {
                return storageTimeFormat.parse(storageTime).getTime();
            }
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
