/*
 * Renderer plugin for Widevine-protected audio and video tracks. supportsTrackType accepts a track
 * only when the device supports Widevine and the DRM configuration names Widevine for that track's
 * type. isUsable always returns true. createDrmSessionManager chooses between one session manager
 * per track and one shared manager, and keeps the last one built.
 */
package com.branovex.android.player;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmScheme;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.DrmPluginFactory.TrackType;
import com.branovex.android.player.error.PlayerException;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

final class WidevineTrackBuilder extends BaseRendererFactory {

    /**
     * Reused across calls in shared mode and replaced on every call in per-track mode.
     */
    DrmSessionManager sessionManager;

    @Override
    public boolean supportsTrackType(TrackType playbackType, DrmConfiguration drmConfiguration) {
        // We support only video and audio
        if (playbackType != TrackType.Audio && playbackType != TrackType.Video) {
            return false;
        }
        // Check if device supports widevine
        if (!DrmUtils.isSchemeSupported(DrmScheme.Widevine)) {
            return false;
        }
        // Content without a DRM configuration is never claimed by this plugin.
        if (drmConfiguration == null) {
            return false;
        }
        if (playbackType == TrackType.Audio) {
            return drmConfiguration.audioDrm == DrmScheme.Widevine;
        } else {
            return drmConfiguration.videoDrm == DrmScheme.Widevine;
        }
    }

    @Override
    protected DrmSessionManager createDrmSessionManager(PlayerController playerController,
                                                        DrmConfiguration drmConfiguration, TrackType trackType) throws PlayerException {
        this.checkApiLevel();
        try {
            DrmTodayConfiguration drmTodayConfiguration = null;
            if (drmConfiguration != null && drmConfiguration instanceof DrmTodayConfiguration) {
                drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
            }

            // Per-track sessions are the default. They are turned off for a DRMToday configuration
            // with a non-empty asset ID, and whenever SSL pinning is enabled in the SDK.
            boolean keySetIdRequest = true;
            if (drmTodayConfiguration != null) {
                // With an asset ID a single DRM session serves all tracks, otherwise we recommend setting one
                if (drmTodayConfiguration.assetId != null && !drmTodayConfiguration.assetId.isEmpty()) {
                    keySetIdRequest = false;
                } else {
                    Logger.warn("WidevineTrackBuilder", "Please consider specifying the assetID also for Widevine playback. " +
                            "Only one Key request will be required in that case and you can mix multiple keys (SD/HD) in a representation set.");
                }
            }

            if (PlayerSDK.sslPinning) {
                Logger.info("WidevineTrackBuilder", "Forcing single DRM session");
                keySetIdRequest = false;
            }

            // A single shared session manager is only created once
            if (keySetIdRequest || sessionManager == null) {
                // Example: in shared mode, the first audio call creates a manager with
                // TrackType.Other and the later video call gets the same instance. In per-track
                // mode, every call creates a new manager bound to its track type.
                sessionManager = DrmSessionManager2.createWidevine(playerController, drmConfiguration, keySetIdRequest ? trackType : TrackType.Other);

                if (keySetIdRequest) {
                    Logger.info("WidevineTrackBuilder", "Using multiple DRM Sessions. One for each track.");
                } else {
                    Logger.info("WidevineTrackBuilder", "Using a single DRM Sessions for all tracks.");
                }
            }
        } catch (UnsupportedDrmException e) {
            // An UnsupportedDrmException becomes a PlayerException with that exception attached as
            // its cause.
            throw new PlayerException(2, 13, (String) null, e);
        }
        return sessionManager;
    }

    @Override
    public boolean isUsable() {
        return true;
    }


}
