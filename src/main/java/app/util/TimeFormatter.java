package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in milliseconds since the epoch, in the device's time zone.
 */
public final class TimeFormatter {

    private TimeFormatter() {}

    /**
     * Day only, e.g. "25/12/2024". Used for round and map dates, so two times of one day give the
     * same text.
     */
    public static String formatDate(long time) {
        // A new SimpleDateFormat on each call, as the class is not thread-safe. It uses the
        // default time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date(time));
    }

    /**
     * Day and time of day, e.g. "25/12/2024 08:30".
     */
    public static String formatDateTime(long time) {
        // HH counts 0 to 23, so 8:30 pm gives "20:30".
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(new Date(time));
    }

    /**
     * Time of day only, e.g. "08:30".
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(new Date(time));
    }

    /**
     * Today's date, in the form of {@link #formatDate(long)}.
     */
    public static String currentDate() {
        return formatDate(System.currentTimeMillis());
    }
}
