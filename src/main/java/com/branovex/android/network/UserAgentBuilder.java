package com.branovex.android.network;

import android.os.Build;
import android.provider.Settings;

import com.branovex.android.PlayerSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper for getting the User-Agent for requests.
 */
public final class UserAgentBuilder {

    /**
     * If this is TRUE then the UA will only contain printable US-ASCII characters
     */
    public static boolean sanitizeAscii = true;

    /**
     * Shared by all builders, and HashMap iteration gives the extra fields no fixed order.
     */
    private static final Map<String, String> extraFields = new HashMap<>();

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(formatField("Model", Build.MODEL));
        builder.append(formatField("Api", Integer.toString(Build.VERSION.SDK_INT)));
        builder.append(formatField("ExoPlayerLib", "2.9.6"));
        builder.append(formatDeviceId());

        for (Map.Entry<String, String> entry : extraFields.entrySet()) {
            builder.append(formatField(entry.getKey(), entry.getValue()));
        }

        // Example: "branoVexAndroidSDK/4.2.12 (Model/Pixel_3 Api/28 ...)", with the last field's
        // trailing space trimmed inside the parentheses.
        String userAgent = formatField("branoVexAndroidSDK", "4.2.12") + "(" + builder.toString().trim() + ")";

        if (sanitizeAscii) {
            // We remove any character that is not printable US-ASCII (32 - 126)
            userAgent = userAgent.replaceAll("[^\\x20-\\x7E]", "");
        }
        return userAgent;
    }

    private static String formatField(String name, String value) {
        // Only spaces are replaced, so a slash or parenthesis in a value passes through. A null
        // name or value throws.
        return name.replaceAll(" ", "_") + "/" + value.replaceAll(" ", "_") + " ";
    }

    private static String formatDeviceId() {
        // A null context or ANDROID_ID throws inside the try and yields "Device/UNAVAILABLE ".
        try {
            return formatField("Device", Settings.Secure.getString(PlayerSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable t) {
            return formatField("Device", "UNAVAILABLE");
        }
    }
}
