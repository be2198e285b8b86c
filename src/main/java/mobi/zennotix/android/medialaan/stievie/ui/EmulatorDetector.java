package mobi.zennotix.android.medialaan.stievie.ui;

import android.os.Build;

/**
 * Detects if the application is run in an emulator.
 */
public final class EmulatorDetector {

    public static boolean isEmulator() {

        // Only these two fingerprint substrings count; any other fingerprint returns false.
        return (Build.FINGERPRINT.contains("sdk_google_phone") || Build.FINGERPRINT.contains("sdk_gphone_x86"));
    }
}
