/*
 * Builds the ExoPlayer pieces for DASH playback. createRenderers and createTracks each ask a
 * BasePlayerModelBuilder for video, audio and subtitle parts under the given DRM configuration.
 * createTracks also adds a metadata renderer whose output goes to a MetadataForwarder for the
 * controller. createDrmHandler supplies a DashDrmInitProvider for license lookups.
 * createMediaSource configures a DashMediaSource factory from the player config, the controller's
 * data sources, its retry settings and the live options, taking some settings from global
 * PlayerSDK flags when the config is null.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Player plugin for DASH content.
 */
final class DashPlayerPlugin implements PlayerFactory {

    @Override
    public RendererCapabilities[] createRenderers(Context context, DrmConfiguration drmConfiguration) {
        // Missing capabilities for a track type are logged and skipped rather than failing. The
        // result is null, not an empty array, when none of the three types yields capabilities.
        BasePlayerModelBuilder helper = new BasePlayerModelBuilder();
        List<RendererCapabilities> renderers = new ArrayList<>();
        RendererCapabilities videoRenderer = helper.getRendererCapabilities(context, DrmPluginFactory.TrackType.Video, drmConfiguration);
        if (videoRenderer != null) {
            renderers.add(videoRenderer);
        } else {
            Logger.error("DashPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Video);
        }
        RendererCapabilities audioRenderer = helper.getRendererCapabilities(context, DrmPluginFactory.TrackType.Audio, drmConfiguration);
        if (audioRenderer != null) {
            renderers.add(audioRenderer);
        } else {
            Logger.error("DashPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Audio);
        }
        RendererCapabilities subtitleRenderer = helper.getRendererCapabilities(context, DrmPluginFactory.TrackType.Subtitle, drmConfiguration);
        if (subtitleRenderer != null) {
            renderers.add(subtitleRenderer);
        } else {
            Logger.error("DashPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Subtitle);
        }
        return renderers.isEmpty() ? null : renderers.toArray(new RendererCapabilities[renderers.size()]);
    }


    @Override
    public DrmLicenseFetcher createDrmHandler() {
        return new DashDrmInitProvider();
    }

    @Override
    public MediaSource createMediaSource(final PlayerConfig config, final PlayerController controller) {
        // Only live streams get the controller's presentation delay; other content passes
        // C.LENGTH_UNSET.
        int liveDelay = controller.isLive() ? controller.getLivePresentationDelayMs() : C.LENGTH_UNSET;
        // Without a config, adaptation-set merging follows the global PlayerSDK.adaptiveEnabled
        // flag.
        final boolean isAdaptationSetAutoMerge = config != null ? config.mergeVideoTracks : PlayerSDK.adaptiveEnabled;
        // Without a live configuration these default to snapping to segment start, no availability
        // start time offset, and no time-sync safety margin.
        final boolean createPlaylistLiveFromMovie = config != null && config.liveConfiguration != null
                ? config.liveConfiguration.snapToSegmentStart : true;
        final long movieLiveTimeOffset = config != null && config.liveConfiguration != null
                ? config.liveConfiguration.availabilityStartTimeOffsetOverwriteMs : 0;
        final long timeSyncSafety = config != null && config.liveConfiguration != null
                ? config.liveConfiguration.timesyncSafetyMs : 0;

        // Controller data source factory 1 is handed to the chunk source for segment loads, and
        // factory 0 fills the manifest data source slot; the live options derived above follow.
        DashMediaSource.Factory factory = new DashMediaSource.Factory(
                new DefaultDashChunkSource.Factory(controller.getDataSourceFactory(1)),
                controller.getDataSourceFactory(0),
                createPlaylistLiveFromMovie, timeSyncSafety
        );
        // Manifest and segment loads get separate retry counters built from the controller's
        // network configuration, so their retry budgets are independent.
        factory.setManifestRetryCounter(
                controller.getNetworkConfiguration().manifestRetryConfiguration.createRetryCounter());
        factory.setSegmentsRetryCounter(
                controller.getNetworkConfiguration().segmentsRetryConfiguration.createRetryCounter());


        final PlayerStateSource stateSource = controller.stateSource;
        if (stateSource != null) {
            // This listener is only installed when the controller has a state source. On a source
            // error it returns null if there is no recovery info. A code equal to the Restart
            // ordinal asks for a restart with the recovery message. Any other code passes just the
            // message.
            factory.setSourceErrorListener(new MediaSource.SourceErrorListener() {
                @Override
                public SourceData onError(String url, Exception ex, RetryCounter retryCounter) {
                    PlayerStateSource.ErrorDetail recoveryInfo = stateSource.getRecoveryInfo();
                    if (recoveryInfo != null) {
                        // The code is compared with the enum's ordinal, so reordering the
                        // ReloadMode constants changes which code means Restart.
                        if (recoveryInfo.code == PlayerStateSource.ReloadMode.Restart.ordinal()) {
                            return new SourceData(SwitchType.Restart, recoveryInfo.message);
                        } else {
                            return new SourceData(recoveryInfo.message);
                        }
                    } else {
                        return null;
                    }
                }
            });
        }
        factory.setLivePresentationDelayMs(liveDelay);
        long updatePeriodMs = controller.sdkConfig.updatePeriodMs;
        // The parser receives the offline flag, the merge setting, the SDK's manifest update
        // period and the availability start offset chosen above.
        factory.setManifestParser(new CustomDashManifestParser(PlayerSDK.offlineMode, isAdaptationSetAutoMerge, updatePeriodMs, movieLiveTimeOffset));
        // A configured UTC timing element is handed to the factory together with its force flag;
        // without one, the factory is not given a timing element.
        if (config != null && config.liveConfiguration != null && config.liveConfiguration.utcTimingElement != null) {
            CustomUtcTimingElement element = config.liveConfiguration.utcTimingElement;
            factory.setCustomUTCTimingElement(new UtcTimingElement(element.schemeIdUri, element.value), element.force);
        }
        // With a null config, period clipping follows PlayerSDK.tunnelingEnabled and the
        // every-frame-is-sync workaround follows PlayerSDK.hdcpEnforced.
        if (config != null) {
            factory.setClipPeriods(config.clipPeriods);
        } else {
            factory.setClipPeriods(PlayerSDK.tunnelingEnabled);
        }
        if (config != null) {
            factory.setEnableWorkaroundEveryVideoFrameIsSyncFrame(config.workaroundEveryVideoFrameIsSyncFrame);
        } else {
            factory.setEnableWorkaroundEveryVideoFrameIsSyncFrame(PlayerSDK.hdcpEnforced);
        }
        // A nonzero positionToPlay overrides the window start position; zero keeps the factory
        // default.
        if (config.positionToPlay != 0L) {
            factory.setWindowStartPositionOverride(config.positionToPlay);
        }
        DashMediaSource source = factory.createMediaSource(Uri.parse(config.url));
        // Media source events are delivered on the controller's handler and forwarded back to the
        // controller.
        source.addEventListener(controller.eventHandler, new MediaSourceEventForwarder(controller));
        return source;
    }

    @Override
    public List<DrmPluginFactory.RendererHolder> createTracks(PlayerController controller, DrmConfiguration drmConfiguration) throws PlayerException {
        BasePlayerModelBuilder builderHelper = new BasePlayerModelBuilder();
        List<DrmPluginFactory.RendererHolder> renderers = new ArrayList<>();
        DrmPluginFactory.RendererHolder videoRenderer = builderHelper.createTrackBuilder(controller, drmConfiguration, DrmPluginFactory.TrackType.Video);
        renderers.add(videoRenderer);
        DrmPluginFactory.RendererHolder audioRenderer = builderHelper.createTrackBuilder(controller, drmConfiguration, DrmPluginFactory.TrackType.Audio);
        renderers.add(audioRenderer);
        DrmPluginFactory.RendererHolder subtitleRenderer = builderHelper.createTrackBuilder(controller, drmConfiguration, DrmPluginFactory.TrackType.Subtitle);
        renderers.add(subtitleRenderer);
        // Metadata renderer
        MetadataRenderer metadataRenderer = new MetadataRenderer(new MetadataForwarder(controller), controller.eventHandler.getLooper());
        renderers.add(new DrmPluginFactory.RendererHolder(metadataRenderer, null));
        return renderers;
    }

    @Override
    public boolean supportsFeature(int feature) {
        // Only feature id 0 is reported as supported; every other id returns false.
        return feature == 0;
    }
}
