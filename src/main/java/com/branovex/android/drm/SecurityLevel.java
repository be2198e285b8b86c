package com.branovex.android.drm;

/**
 * Enumeration of all supported drm security levels
 */
public enum SecurityLevel {

    /**
     * Supported by Widevine: "L1"
     */
    SECURE_MEDIA_PATH(1),

    /**
     * Supported by Widevine: "L2"
     */
    ROOT_OF_TRUST(2),

    /**
     * Supported by Widevine: "L3" and OMA
     */
    SOFTWARE(3);

    /**
     * A lower value means stronger protection, and selectBestScheme compares these numbers.
     */
    final int level;

    SecurityLevel(final int level) {
        this.level = level;
    }
}
