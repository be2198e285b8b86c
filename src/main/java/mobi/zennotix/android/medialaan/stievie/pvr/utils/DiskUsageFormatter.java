package mobi.zennotix.android.medialaan.stievie.pvr.utils;

import java.text.DecimalFormat;

import mobi.zennotix.android.medialaan.stievie.log.Logger;

public final class DiskUsageFormatter {

    // Logging tag
    private static final String TAG = "DiskUsageFormatter";

    /**
     * Format a size presented in MB to a printable format with proper decimal separator and units.
     * Sizes of 1024 and above are divided by 1024 and shown in GB, smaller sizes are shown in MB.
     *
     * @param sizeInMb size to format
     * @return formatted string with decimal separator and units, or an empty string if formatting fails
     */
    public static String formatSize(long sizeInMb) {
        // First transform to use MB or GB
        double fileSize;
        String units = "MB";
        // Values of 1024 and up are shown as GB with at most one decimal. For example, 1536 gives
        // "1.5GB", 1500 also gives "1.5GB" (1.46 rounded) and 512 stays "512MB". No space is put
        // before the unit.
        if (sizeInMb >= 1024) {
            fileSize = ((double) sizeInMb) / 1024;
            units = "GB";
        } else {
            fileSize = (double) sizeInMb;
        }

        try {
            // Locale specific decimal format
            DecimalFormat local = new DecimalFormat("#,##0.#");
            return local.format(fileSize) + units;
        } catch (ArithmeticException e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
            return "";
        }
    }
}
