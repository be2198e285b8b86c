package com.velnodex.util;

/**
 * Constants shared by the analytics SDK.
 */
public class Constant
{
    private static final String LOG_TAG = "Velnodex";

    /**
     * The tag under which the SDK writes its log lines.
     */
    public static String getLogTag()
    {
        return LOG_TAG;
    }
}
