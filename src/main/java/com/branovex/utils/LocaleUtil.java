package com.branovex.utils;

import java.util.Locale;

/**
 * Language tags to locales.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /** The locale of a language tag such as "nl", "nl-BE" or "nl_BE". */
    public static Locale forLanguage(String language) {
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
