/*
 * Player factory for Smooth Streaming content. It asks BasePlayerModelBuilder for renderer
 * capabilities and renderer holders for video, audio and subtitle tracks, in that order. It builds
 * an SsMediaSource whose manifest and chunk loads use data source factories, retry counters and a
 * live delay taken from the player controller. It supplies SsDrmInfoLoader to read DRM data from
 * the manifest, and media source events are forwarded to the controller on its event handler.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.logging.Logger;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.DrmPluginFactory.RendererHolder;
import com.branovex.android.player.DrmPluginFactory.TrackType;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import java.util.ArrayList;
import java.util.List;

final class SsPlayerPlugin implements PlayerFactory {
    @Override
    public final RendererCapabilities[] createRenderers(final Context context, final DrmConfiguration drmConfiguration) {
        BasePlayerModelBuilder playerModelBuilder = new BasePlayerModelBuilder();
        List<RendererCapabilities> rendererCapabilities = new ArrayList<RendererCapabilities>();
        // Each type is queried in turn, and a missing capability is logged and skipped, so the
        // array can hold fewer than three entries and later types move up.
        RendererCapabilities videoCapabilities = playerModelBuilder.getRendererCapabilities(context, TrackType.Video, drmConfiguration);
        if (videoCapabilities != null) {
            rendererCapabilities.add(videoCapabilities);
        } else {
            Logger.error("SsPlayerPlugin", "No renderer capabilities for type " + TrackType.Video);
        }

        RendererCapabilities audioCapabilities = playerModelBuilder.getRendererCapabilities(context, TrackType.Audio, drmConfiguration);
        if (audioCapabilities != null) {
            rendererCapabilities.add(audioCapabilities);
        } else {
            Logger.error("SsPlayerPlugin", "No renderer capabilities for type " + TrackType.Audio);
        }

        RendererCapabilities textCapabilities = playerModelBuilder.getRendererCapabilities(context, TrackType.Subtitle, drmConfiguration);
        if (textCapabilities != null) {
            rendererCapabilities.add(textCapabilities);
        } else {
            Logger.error("SsPlayerPlugin", "No renderer capabilities for type " + TrackType.Subtitle);
        }

        // Stays null when no type had capabilities, so callers get null rather than an empty
        // array.
        RendererCapabilities[] capabilitiesArray = null;
        if (!rendererCapabilities.isEmpty()) {
            capabilitiesArray = rendererCapabilities.toArray(new RendererCapabilities[rendererCapabilities.size()]);
        }
        return capabilitiesArray;
    }

    @Override
    public final DrmLicenseFetcher createDrmHandler() {
        return new SsDrmInfoLoader();
    }

    @Override
    public final MediaSource createMediaSource(final PlayerConfig config, final PlayerController playerController) {
        // The chunk source reads through the controller's data source factory 1, and manifest
        // loads use factory 0.
        SsMediaSource.Factory mediaFactory = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(playerController.getDataSourceFactory(1)), playerController.getDataSourceFactory(0));
        // Manifest and segment loads each get a separate retry counter from the network
        // configuration.
        mediaFactory.setManifestRetryCounter(playerController.getNetworkConfiguration().manifestRetryConfiguration.createRetryCounter());
        mediaFactory.setSegmentsRetryCounter(playerController.getNetworkConfiguration().segmentsRetryConfiguration.createRetryCounter());
        mediaFactory.setLivePresentationDelayMs(playerController.getLivePresentationDelayMs());
        // Zero means no start override, so the source keeps its default window start.
        if (config.positionToPlay != 0) {
            mediaFactory.setWindowStartPositionOverride(config.positionToPlay);
        }

        SsMediaSource mediaSource = mediaFactory.createMediaSource(Uri.parse(config.url));
        // Media source events are delivered on playerController.eventHandler through the forwarder.
        mediaSource.addEventListener(playerController.eventHandler, new MediaSourceEventForwarder(playerController));
        return mediaSource;
    }

    @Override
    public final List<RendererHolder> createTracks(final PlayerController playerController, final DrmConfiguration drmConfiguration) throws PlayerException {
        BasePlayerModelBuilder playerModelBuilder = new BasePlayerModelBuilder();
        List<RendererHolder> rendererHolders = new ArrayList<RendererHolder>();
        // On a normal return the list has three entries in video, audio, subtitle order, matching
        // the order used in createRenderers.
        rendererHolders.add(playerModelBuilder.createTrackBuilder(playerController, drmConfiguration, TrackType.Video));
        rendererHolders.add(playerModelBuilder.createTrackBuilder(playerController, drmConfiguration, TrackType.Audio));
        rendererHolders.add(playerModelBuilder.createTrackBuilder(playerController, drmConfiguration, TrackType.Subtitle));
        return rendererHolders;
    }

    @Override
    public final boolean supportsFeature(final int feature) {
        // Only the feature value 2 is reported as supported.
        return feature == 2;
    }
}
