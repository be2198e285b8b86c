package com.branovex.android.drm;

import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * The DRM init data a licence fetch found: for the content (video) and for the session (audio,
 * or a second key).
 */
public final class DrmLicense {
    public final DrmInitData initData;
    public final DrmInitData sessionData;

    public DrmLicense(DrmInitData initData, DrmInitData sessionData) {
        this.initData = initData;
        this.sessionData = sessionData;
    }
}
