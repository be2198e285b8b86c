/*
 * Declares what a player build must supply: the MediaSource for a config and controller, renderer
 * capabilities for a DRM configuration, feature queries, track holders and a DRM license fetcher.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicense;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;

public interface PlayerFactory {

    MediaSource createMediaSource(PlayerConfig config, PlayerController controller);

    RendererCapabilities[] createRenderers(Context context, DrmConfiguration configuration);

    boolean supportsFeature(int feature);

    DrmLicenseFetcher createDrmHandler();

    /**
     * May throw PlayerException, so callers must handle a track setup that fails.
     */
    List<DrmPluginFactory.RendererHolder> createTracks(PlayerController controller, DrmConfiguration drmConfiguration) throws PlayerException;

    interface DrmLicenseFetcher {
        /**
         * Declares InterruptedException as well as IOException, so it may block and callers must
         * handle both a network failure and an interruption.
         */
        DrmLicense fetchLicense(String url, boolean forceDefaultLdl, RequestPropertiesFactory requestPropertiesFactory) throws IOException, InterruptedException;
    }
}
