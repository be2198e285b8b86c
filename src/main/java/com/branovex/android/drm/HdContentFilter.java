package com.branovex.android.drm;

/**
 * Says whether HD content may be downloaded under an HD-filter mode: mode 0 filters nothing; any
 * other mode allows HD only for clear content or when the configuration's DRM scheme is secured in
 * hardware (SECURE_MEDIA_PATH).
 */
public final class HdContentFilter {

    private HdContentFilter() {
    }

    public static boolean isHdAllowed(int filterMode, DrmConfiguration drmConfiguration) {
        if (filterMode == 0 || drmConfiguration == null) {
            return true;
        }
        return DrmUtils.getSecurityLevel(drmConfiguration.scheme) == SecurityLevel.SECURE_MEDIA_PATH;
    }
}
