package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's DrmSessionManager (hands out DRM sessions). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {

    boolean canAcquireSession(DrmInitData drmInitData);

    DrmSession<T> acquireSession(android.os.Looper playbackLooper, DrmInitData drmInitData);

    void releaseSession(DrmSession<T> drmSession);

    /** Frees what the manager holds; a manager that holds nothing has nothing to do. */
    default void release() {
    }

    /** Fetches the licence for the init data ahead of playback (offline licences). */
    default void loadLicense(DrmInitData drmInitData, DrmInitData drmInitDataAudio) throws Exception {
        throw new UnsupportedOperationException("This session manager does not load licences ahead");
    }

    /** Removes a stored offline licence. */
    default void removeLicense() throws Exception {
        throw new UnsupportedOperationException("This session manager keeps no offline licences");
    }
}
