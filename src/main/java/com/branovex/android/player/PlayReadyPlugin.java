/*
 * Renderer plugin for PlayReady-protected audio and video. It accepts a track only when the device
 * supports PlayReady and the configuration names PlayReady for that track's own type. It builds
 * the DRM session manager through DrmSessionManager2 after an API level check, turning an
 * unsupported scheme into a PlayerException.
 */
package com.branovex.android.player;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmScheme;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.DrmPluginFactory.TrackType;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

final class PlayReadyPlugin extends BaseRendererFactory {

    @Override
    public final boolean supportsTrackType(final DrmPluginFactory.TrackType type, final DrmConfiguration configuration) {
        // Subtitle, DtsAudio and Other tracks are never handled by this plugin.
        if (type != TrackType.Audio && type != TrackType.Video) {
            return false;
        }
        if (!DrmUtils.isSchemeSupported(DrmScheme.Playready)) {
            return false;
        }

        // Without a configuration there is no scheme to compare, so the track is rejected.
        if (configuration == null) {
            return false;
        }
        if (type == TrackType.Audio) {
            // Audio and video are checked against separate fields, so content can use PlayReady
            // for one type only.
            return configuration.audioDrm == DrmScheme.Playready;
        }
        return configuration.videoDrm == DrmScheme.Playready;
    }


	@Override
    protected final DrmSessionManager createDrmSessionManager(final PlayerController playerController, final DrmConfiguration drmConfiguration, final TrackType type) throws PlayerException {
        this.checkApiLevel();
        try {
            return DrmSessionManager2.createPlayReady(playerController, drmConfiguration, type);
        } catch (UnsupportedDrmException exception) {
            // The unsupported-DRM error is rethrown as a PlayerException that keeps the original
            // as its cause.
            throw new PlayerException(2, 13, null, exception);
        }
    }

    @Override
    public final boolean isUsable() {
        return true;
    }
}
