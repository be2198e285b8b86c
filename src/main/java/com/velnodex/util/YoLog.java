package com.velnodex.util;

import android.util.Log;

/**
 * Logging for the SDK. Debug and info lines carry a category bit (1, 2, 4 ... 1024) and are
 * written only when that bit is set in DEBUG_FLAGS; warnings and errors are always written.
 */
public class YoLog
{
    /**
     * Categories enabled for debug output; SessionProperties.debugFlags/addDebugFlags set it.
     */
    public static int DEBUG_FLAGS = 0;

    private static boolean enabled(int category)
    {
        return (DEBUG_FLAGS & category) != 0;
    }

    public static void d(int category, String tag, String message)
    {
        if (enabled(category))
        {
            Log.d(tag, message);
        }
    }

    public static void i(int category, String tag, String message)
    {
        if (enabled(category))
        {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error)
    {
        Log.e(tag, message, error);
    }
}
