package mobi.zennotix.android.common.utils;

import android.content.Context;

/**
 * Holds the application context for the helper library.
 */
public final class ApplicationUtils {

    private static Context applicationContext;

    private ApplicationUtils() {
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
