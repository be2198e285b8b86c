package com.branovex.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Text helpers of the SDK's logs.
 */
public final class Strings {

    private Strings() {
    }

    /** The items' strings with the separator between them. */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /** A byte count in B, KB, MB or GB (base 1024), e.g. 1536 gives "1.50 KB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f %s", value, units[unit]);
    }

    /** A duration given in the unit as seconds with milliseconds, e.g. "12.345s". */
    public static String formatDuration(long duration, TimeUnit unit) {
        long ms = unit.toMillis(duration);
        return String.format(Locale.ENGLISH, "%.3fs", ms / 1000.0);
    }

    /** A bitrate in bps, kbps or Mbps, e.g. 2500000 gives "2.50 Mbps". */
    public static String formatBitrate(long bitrate) {
        if (bitrate < 1000) {
            return bitrate + " bps";
        } else if (bitrate < 1000000) {
            return String.format(Locale.ENGLISH, "%.2f kbps", bitrate / 1000.0);
        }
        return String.format(Locale.ENGLISH, "%.2f Mbps", bitrate / 1000000.0);
    }
}
