package com.branovex.android.drm;

import java.util.List;
import java.util.Map;

/**
 * Reads the DRMtoday status headers of a licence response.
 */
public final class DrmTodayResponseHeaders {

    /** The success code of x-dt-resp-code. */
    static final String SUCCESS = "0000";

    private DrmTodayResponseHeaders() {
    }

    /** The error the headers report, or null when there is none or the code is success. */
    public static LicenseError parseError(Map<String, List<String>> headers) {
        String code = LicenseError.first(headers, "x-dt-resp-code");
        if (code == null || SUCCESS.equals(code)) {
            return null;
        }
        return LicenseError.create(200, null, headers);
    }
}
