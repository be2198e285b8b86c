/*
 * Converts between epoch milliseconds and UTC timestamps with milliseconds and a literal Z suffix,
 * using one SimpleDateFormat per thread.
 */
package mobi.zennotix.android.medialaan.stievie.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parser for reading date + time from ISO Date Strings
 */
public final class IsoDateParser {

    public static long parseIso(String time) {
        try {
            Date date = isoFormatCache.get().parse(time);
            return date.getTime();
        } catch (Exception e) {
            // Any failure, null or unparseable text included, returns 0, which the short and long
            // formats in DateFormatter render as empty.
            return 0;
        }
    }

    public static String formatIso(long time) {
        try {
            return isoFormatCache.get().format(time);
        } catch (Exception e) {
            // Formatting errors give an empty string instead of an exception.
            return "";
        }
    }

    private static final ThreadLocal<SimpleDateFormat> isoFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

}
