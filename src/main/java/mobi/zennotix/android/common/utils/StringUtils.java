package mobi.zennotix.android.common.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The text with its first letter in upper case, for the given locale.
     */
    public static String capitalize(String text, Locale locale) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }
}
