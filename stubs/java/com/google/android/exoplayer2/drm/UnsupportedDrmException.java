package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's UnsupportedDrmException (an unsupported DRM scheme). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}
