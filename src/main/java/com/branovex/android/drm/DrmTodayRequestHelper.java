package com.branovex.android.drm;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds DRMtoday licence requests: the licence server address and the authentication headers
 * (x-dt-auth-token with the token, dt-custom-data with the asset, variant, session and
 * merchant as base64 JSON).
 */
public final class DrmTodayRequestHelper {

    /** The DRMtoday licence server, used when the configuration names none. */
    static final String DEFAULT_LICENSE_SERVER = "https://lic.drmtoday.com";

    private DrmTodayRequestHelper() {
    }

    public static Uri.Builder createBaseUriBuilder(DrmTodayConfiguration configuration) {
        String base = configuration.licenseUrl != null ? configuration.licenseUrl : DEFAULT_LICENSE_SERVER;
        return Uri.parse(base).buildUpon();
    }

    public static void addHeaders(DrmTodayConfiguration configuration, Map<String, String> headers) {
        if (configuration.token != null) {
            headers.put("x-dt-auth-token", configuration.token);
        }
        JSONObject customData = new JSONObject();
        try {
            putIfSet(customData, "assetId", configuration.assetId);
            putIfSet(customData, "variantId", configuration.variant);
            putIfSet(customData, "sessionId", configuration.sessionId);
            putIfSet(customData, "merchant", configuration.merchant);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        headers.put("dt-custom-data", Base64.encodeToString(
                customData.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private static void putIfSet(JSONObject json, String key, String value) throws JSONException {
        if (value != null && !value.isEmpty()) {
            json.put(key, value);
        }
    }
}
