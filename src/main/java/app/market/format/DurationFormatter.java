package app.market.format;

import java.util.concurrent.TimeUnit;

/** Writes a span of time as whole days and hours, e.g. "1 day 12 h", "3 days". */
public class DurationFormatter {

    public static String format(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(days);
        String text = days + (days == 1 ? " day" : " days");
        return hours > 0 ? text + " " + hours + " h" : text;
    }
}
