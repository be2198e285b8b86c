package com.branovex.android.drm;

/**
 * The DRM systems the SDK knows. BestAvailable lets the SDK pick the best one the device has.
 */
public enum DrmScheme {
    Widevine, Playready, Oma, BestAvailable
}
