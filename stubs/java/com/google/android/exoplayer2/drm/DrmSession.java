package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's DrmSession (a DRM session). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface DrmSession<T extends ExoMediaCrypto> {

    int STATE_RELEASED = 0;
    int STATE_ERROR = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    /** Why a session failed. */
    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int getState();

    int getState(byte[] sessionId);

    DrmSessionException getError();

    T getMediaCrypto();

    java.util.Map<String, String> queryKeyStatus();

    byte[] getOfflineLicenseKeySetId();
}
