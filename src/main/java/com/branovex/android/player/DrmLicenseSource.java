package com.branovex.android.player;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.List;
import java.util.UUID;

/**
 * Delegate interface for all Drm license fetching
 */
interface DrmLicenseSource extends MediaDrmCallback {

    /**
     * The DRM scheme UUIDs this source can serve.
     */
    public List<UUID> getSupportedUuids();

    public long getDurationLimit();

    public void resetSession();
}
