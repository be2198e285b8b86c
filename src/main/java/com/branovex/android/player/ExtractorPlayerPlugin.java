/*
 * Builds the playback parts for content read through ExoPlayer's extractor pipeline.
 * createRenderers gathers video, audio and subtitle renderer capabilities from a new
 * BasePlayerModelBuilder, and createTracks builds the matching renderer holders for the same three
 * types. createMediaSource wires an ExtractorMediaSource to the controller's data source factory,
 * segment retry counter and event handler. Load errors from that source reach the controller's
 * error handler through PlaybackErrorListener. createDrmHandler returns an ExtractorTrackOutput,
 * which pulls DRM init data from the stream.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import com.branovex.logging.Logger;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link PlayerFactory} that plays content through an {@link ExtractorMediaSource}
 */

final class ExtractorPlayerPlugin implements PlayerFactory {


    @Override
    public boolean supportsFeature(int feature) {
        // Only feature value 3 is reported as supported; every other value returns false.
        return feature == 3;
    }

    @Override
    public RendererCapabilities[] createRenderers(Context context, DrmConfiguration configuration) {
        // A new builder is made on each call, so no state carries over between calls or with
        // createTracks.
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();

        // Each type whose capabilities come back null is logged and skipped, so the array holds
        // only the resolved types, in video, audio, subtitle order.
        List<RendererCapabilities> tracks = new ArrayList<>();
        RendererCapabilities videoTrackCapabilities = builder.getRendererCapabilities(context, DrmPluginFactory.TrackType.Video, configuration);
        if (videoTrackCapabilities != null) {
            tracks.add(videoTrackCapabilities);

        } else {
            Logger.e("ExtractorPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Video);
        }

        RendererCapabilities audioTrackCapabilities = builder.getRendererCapabilities(context, DrmPluginFactory.TrackType.Audio, configuration);
        if (audioTrackCapabilities != null) {
            tracks.add(audioTrackCapabilities);

        } else {
            Logger.e("ExtractorPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Audio);
        }

        RendererCapabilities subTrackCapabilities = builder.getRendererCapabilities(context, DrmPluginFactory.TrackType.Subtitle, configuration);
        if (subTrackCapabilities != null) {
            tracks.add(subTrackCapabilities);

        } else {
            Logger.e("ExtractorPlayerPlugin", "No renderer capabilities for type " + DrmPluginFactory.TrackType.Subtitle);
        }

        // When none of the three types resolve, null is returned instead of an empty array, so
        // callers must check for null.
        if (!tracks.isEmpty()) {
            return tracks.toArray(new RendererCapabilities[tracks.size()]);
        } else {
            return null;
        }
    }

    @Override
    public MediaSource createMediaSource(PlayerConfig config, PlayerController controller) {
        // The data source comes from the controller's factory, and failed loads retry as the
        // controller's segment retry configuration dictates.
        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(controller.getDataSourceFactory(1));

        factory.setExtractorsFactory(new DefaultExtractorsFactory());
        factory.setRetryCounter(controller.getNetworkConfiguration().segmentsRetryConfiguration.createRetryCounter());

        // A position of 0 leaves the window start at the source default; any other value overrides
        // it, e.g. positionToPlay 30000 makes the window start at 30000 instead.
        if (config.positionToPlay != 0L) {
            factory.setWindowStartPositionOverride(config.positionToPlay);
        }
        MediaSource mediaSource = factory.createMediaSource(Uri.parse(config.url));
        // Events for this source run on the controller's event handler, so onLoadError calls the
        // error handler on that handler's thread.
        mediaSource.addEventListener(controller.eventHandler, new PlaybackErrorListener(controller));
        return mediaSource;
    }

    @Override
    public DrmLicenseFetcher createDrmHandler() {
        return new ExtractorTrackOutput();
    }

    @Override
    public List<DrmPluginFactory.RendererHolder> createTracks(PlayerController controller, DrmConfiguration configuration) throws PlayerException {
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<DrmPluginFactory.RendererHolder> tracks = new ArrayList<>();
        // Unlike createRenderers, all three types are added without a null check, and a
        // PlayerException from the builder propagates out of this method.
        tracks.add(builder.createTrackBuilder(controller, configuration, DrmPluginFactory.TrackType.Video));
        tracks.add(builder.createTrackBuilder(controller, configuration, DrmPluginFactory.TrackType.Audio));
        tracks.add(builder.createTrackBuilder(controller, configuration, DrmPluginFactory.TrackType.Subtitle));
        return tracks;
    }

    /**
     * Reacts only to onLoadError; every other source event is received and ignored.
     */
    final class PlaybackErrorListener implements MediaSourceEventListener {

        private final PlayerController controller;

        PlaybackErrorListener(PlayerController controller) {
            this.controller = controller;
        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // Only the IOException message is carried into the PlayerException; wasCanceled and
            // the load details are not checked, so canceled loads are forwarded too.
            controller.getErrorHandler().handleError(new PlayerException(error.getMessage()));
        }

        @Override
        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }
    }
}
