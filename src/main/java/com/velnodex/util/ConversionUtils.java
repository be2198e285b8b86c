package com.velnodex.util;

import java.util.Locale;

/**
 * Conversions between the textual values found in manifests and VAST/VMAP documents and numbers.
 */
public class ConversionUtils
{
    /**
     * Parses a decimal number; returns 0 when the text is not one.
     */
    public static double toDouble(String value)
    {
        try
        {
            return Double.parseDouble(value.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Parses an integer; returns null when the text is not one.
     */
    public static Integer toInteger(String value)
    {
        try
        {
            return Integer.valueOf(value.trim());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Converts a time of the form HH:MM:SS or HH:MM:SS.mmm (fewer fields count from the seconds
     * up) to milliseconds; text that is no such time gives 0.
     */
    public static int timeStringtoMillis(String time)
    {
        if (time == null)
        {
            return 0;
        }
        try
        {
            String[] fields = time.trim().split(":");
            double seconds = 0;
            for (String field : fields)
            {
                seconds = seconds * 60 + Double.parseDouble(field);
            }
            return (int) Math.round(seconds * 1000);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Converts milliseconds to a time of the form HH:MM:SS.mmm.
     */
    public static String millisToTimeString(long millis)
    {
        long hours = millis / 3600000;
        long minutes = (millis / 60000) % 60;
        long seconds = (millis / 1000) % 60;
        long rest = millis % 1000;
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, seconds, rest);
    }
}
