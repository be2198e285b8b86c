/*
 * Builds a licence error from an HTTP status, the response body and the DRMtoday headers. When no
 * message header is present, it falls back to a message based on the status.
 */
package com.branovex.android.drm;

import java.util.List;
import java.util.Map;

/**
 * A licence server's refusal: the HTTP status, the server's own response code and message
 * (x-dt-resp-code / x-dt-resp-message headers) and the response body.
 */
public final class LicenseError extends Exception {

    public final int httpStatus;
    public final String responseCode;
    public final String body;

    private LicenseError(int httpStatus, String responseCode, String message, String body) {
        super(message);
        this.httpStatus = httpStatus;
        this.responseCode = responseCode;
        this.body = body;
    }

    public static LicenseError create(int httpStatus, String body, Map<String, List<String>> headers) {
        String code = first(headers, "x-dt-resp-code");
        String message = first(headers, "x-dt-resp-message");
        // Example: status 403 without x-dt-resp-message gives "License request failed with HTTP
        // status 403".
        if (message == null) {
            message = "License request failed with HTTP status " + httpStatus;
        }
        return new LicenseError(httpStatus, code, message, body);
    }

    static String first(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        // Header names match case-insensitively, and null keys and empty value lists are skipped.
        // The first value of the first match wins.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
