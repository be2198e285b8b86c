/*
 * Builds an HLS playback pipeline from the controller's configuration. createMediaSource creates
 * an HlsMediaSource whose playlist requests use the controller's data source factory 0 and all
 * other requests factory 1, then applies retry, live-edge and start-position settings and forwards
 * source events to the controller. createRenderers and createTracks ask BasePlayerModelBuilder for
 * video, audio and subtitle parts, and createTracks adds a metadata renderer. No DRM license
 * fetcher is provided.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.error.PlayerException;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

final class ExtractorPlayerPlugin2 implements PlayerFactory {

    /**
     * Chooses a request factory per HLS data type, so manifests and segments can use different
     * request properties.
     */
    static final class DualDataSourceFactory implements HlsDataSourceFactory {
        private final RequestPropertiesFactory primaryFactory;
        private final RequestPropertiesFactory fallbackFactory;

        DualDataSourceFactory(RequestPropertiesFactory primaryFactory, RequestPropertiesFactory fallbackFactory) {
            this.primaryFactory = primaryFactory;
            this.fallbackFactory = fallbackFactory;
        }

        @Override
        public DataSource createDataSource(int dataType) {
            // Manifest requests use the primary factory, everything else the fallback
            if (dataType == C.DATA_TYPE_MANIFEST) {
                return primaryFactory.createDataSource();
            } else {
                return fallbackFactory.createDataSource();
            }
        }
    }

    @Override
    public RendererCapabilities[] createRenderers(Context context, DrmConfiguration drmSettings) {
        // Collect the video, audio and subtitle renderer capabilities.
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<RendererCapabilities> list = new ArrayList<>();

        // Each track type is queried separately; a missing capability is logged and left out
        // instead of failing.
        RendererCapabilities capabilities = builder.getRendererCapabilities(context, DrmPluginFactory.TrackType.Video, drmSettings);
        if (capabilities != null) {
            list.add(capabilities);
        } else {
            Logger.e("ExtractorPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Video);
        }

        capabilities = builder.getRendererCapabilities(context, DrmPluginFactory.TrackType.Audio, drmSettings);
        if (capabilities != null) {
            list.add(capabilities);
        } else {
            Logger.e("ExtractorPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Audio);
        }

        capabilities = builder.getRendererCapabilities(context, DrmPluginFactory.TrackType.Subtitle, drmSettings);
        if (capabilities != null) {
            list.add(capabilities);
        } else {
            Logger.e("ExtractorPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Subtitle);
        }
        // Returns null instead of an empty array when no track type has capabilities.
        return list.isEmpty() ? null : list.toArray(new RendererCapabilities[list.size()]);
    }

    @Override
    public MediaSource createMediaSource(PlayerConfig config, PlayerController controller) {
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(new DualDataSourceFactory(controller.getDataSourceFactory(0),
                                                                                              controller.getDataSourceFactory(1)));
        factory.setExtractorFactory(HlsExtractorFactory.DEFAULT);
        factory.setManifestRetryCounter(controller.getNetworkConfiguration().manifestRetryConfiguration.createRetryCounter());
        factory.setSegmentsRetryCounter(controller.getNetworkConfiguration().segmentsRetryConfiguration.createRetryCounter());
        factory.setLiveTailSegmentIndex(controller.liveConfiguration.hlsLiveTailSegmentIndex);
        // Live-edge latency applies only when the controller enables it; otherwise C.TIME_UNSET is
        // passed.
        long latency = controller.isLiveEdgeLatencyEnabled() ? controller.liveConfiguration.liveEdgeLatencyMs : C.TIME_UNSET;
        factory.setLiveEdgeLatency(latency);
        factory.setPlaylistUpdateTargetDurationCoefficient(controller.liveConfiguration.hlsPlaylistUpdateTargetDurationCoefficient,
                                                           controller.liveConfiguration.hlsForcePlaylistUpdateTargetDuration);
        // A start position of 0 means no override, so the media source picks its default start.
        if (config.positionToPlay != 0) {
            factory.setWindowStartPositionOverride(config.positionToPlay);
        }
        HlsMediaSource mediaSource = factory.createMediaSource(Uri.parse(config.url));
        // Source events are delivered on the controller's event handler thread through
        // MediaSourceEventForwarder.
        mediaSource.addEventListener(controller.eventHandler, new MediaSourceEventForwarder(controller));
        return mediaSource;
    }

    @Override
    public List<DrmPluginFactory.RendererHolder> createTracks(PlayerController controller, DrmConfiguration drmConfiguration)
            throws PlayerException {
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<DrmPluginFactory.RendererHolder> holders = new ArrayList<>();

        // Holders are added as returned by the builder; the list always has four entries in the
        // order video, audio, subtitle, metadata.
        DrmPluginFactory.RendererHolder videoHolder = builder.createTrackBuilder(controller, drmConfiguration, DrmPluginFactory.TrackType.Video);
        holders.add(videoHolder);

        DrmPluginFactory.RendererHolder audioHolder = builder.createTrackBuilder(controller, drmConfiguration, DrmPluginFactory.TrackType.Audio);
        holders.add(audioHolder);

        DrmPluginFactory.RendererHolder textHolder = builder.createTrackBuilder(controller, drmConfiguration, DrmPluginFactory.TrackType.Subtitle);
        holders.add(textHolder);

        // The metadata renderer reports through MetadataForwarder on the looper of the
        // controller's event handler.
        MetadataRenderer metadataRenderer = new MetadataRenderer(new MetadataForwarder(controller), controller.eventHandler.getLooper());
        holders.add(new DrmPluginFactory.RendererHolder(metadataRenderer, null));
        return holders;
    }

    @Override
    public DrmLicenseFetcher createDrmHandler() {
        // Returns null, so this factory supplies no DRM license fetcher.
        return null;
    }

    @Override
    public boolean supportsFeature(int type) {
        // Only feature type 1 is reported as supported.
        return type == 1;
    }
}
