package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's DrmSessionManager (hands out DRM sessions). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {

    boolean canAcquireSession(DrmInitData drmInitData);

    DrmSession<T> acquireSession(android.os.Looper playbackLooper, DrmInitData drmInitData);

    void releaseSession(DrmSession<T> drmSession);
}
