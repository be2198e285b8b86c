/*
 * Relays media-source load and format events to the listener set and the controller of the owning
 * PlayerController. Load start, completion, cancel, error and upstream-discard events go to
 * PlayerListeners, with the track type renumbered by toTrackType. Errors are wrapped in
 * DataSourceException, except NetworkException, which is dropped. Format changes go to the owner's
 * audio or video handler, and default-typed tracks are first cut down to their video codecs.
 * Period creation, release and reading-start events are ignored.
 */
package com.branovex.android.player;

import com.branovex.android.network.NetworkException;
import com.branovex.android.player.error.DataSourceException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

/**
 * {@link MediaSourceEventListener} that forwards load events to the {@link PlayerListeners} and format changes to the {@link PlayerController}.
 */
final class MediaSourceEventForwarder implements MediaSourceEventListener {

    private final PlayerController owner;

    MediaSourceEventForwarder(PlayerController owner) {
        // The owner is asked for its listener set on every event instead of the set being cached,
        // so the current set is used.
        this.owner = owner;
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        DataSpec dataSpec = loadEventInfo.dataSpec;
        // Listeners receive the renumbered track type, not ExoPlayer's C constant.
        int trackType = toTrackType(mediaLoadData.trackType);
        PlayerListeners playerListeners = owner.getPlayerListeners();
        playerListeners.onLoadStarted(dataSpec, trackType, mediaLoadData.dataType, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat, mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.currentAttempt, loadEventInfo.maxAttempts);
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        DataSpec dataSpec = loadEventInfo.dataSpec;
        int trackType = toTrackType(mediaLoadData.trackType);
        PlayerListeners playerListeners = owner.getPlayerListeners();
        playerListeners.onLoadCompleted(dataSpec, trackType, mediaLoadData.dataType, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat, mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.elapsedRealtimeMs, loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs, loadEventInfo.currentAttempt, loadEventInfo.maxAttempts);
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        DataSpec dataSpec = loadEventInfo.dataSpec;
        int trackType = toTrackType(mediaLoadData.trackType);
        PlayerListeners playerListeners = owner.getPlayerListeners();
        playerListeners.onLoadCanceled(dataSpec, trackType, mediaLoadData.dataType, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat, mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.elapsedRealtimeMs, loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs, loadEventInfo.currentAttempt, loadEventInfo.maxAttempts);
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
        // Network failures return before anything reaches the listeners, so onLoadError never
        // receives them.
        if (e instanceof NetworkException) {
            // Do not report network errors as DataSourceException
            return;
        }
        // The exception keeps ExoPlayer's raw track type, while the listener call below gets the
        // renumbered one.
        DataSourceException dataSourceException = new DataSourceException(mediaLoadData.trackType, e);
        DataSpec dataSpec = loadEventInfo.dataSpec;
        int trackType = toTrackType(mediaLoadData.trackType);
        PlayerListeners playerListeners = owner.getPlayerListeners();
        playerListeners.onLoadError(dataSpec, trackType, mediaLoadData.dataType, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat, mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.elapsedRealtimeMs, loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs, loadEventInfo.currentAttempt, loadEventInfo.maxAttempts, dataSourceException);
    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        PlayerListeners playerListeners = owner.getPlayerListeners();
        // Discard events carry no load info, only the renumbered type and the discarded media time
        // range.
        playerListeners.onUpstreamDiscarded(toTrackType(mediaLoadData.trackType), mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs);
    }

    @Override

    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        // Text, metadata and other track types match no case and report no format change.
        switch (mediaLoadData.trackType) {
            case C.TRACK_TYPE_AUDIO:
                owner.onAudioFormatChanged(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                break;
            case C.TRACK_TYPE_VIDEO:
                owner.onVideoFormatChanged(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                break;
            // Default-typed loads are reported through onVideoFormatChanged; a null format sends
            // nothing to the owner.
            case C.TRACK_TYPE_DEFAULT:
                // Keep only the video codecs of the format
                if (mediaLoadData.trackFormat != null) {
                    Format muxedFormat = mediaLoadData.trackFormat;

                    String codecs = null;
                    if (muxedFormat.codecs != null) {
                        StringBuilder videoOnlyCodecs = new StringBuilder();
                        // Splits on commas with their surrounding spaces and on trailing spaces,
                        // and String.split drops the trailing empty piece, so "avc1.4d401f,
                        // mp4a.40.2 " yields avc1.4d401f and mp4a.40.2.
                        String[] formatCodecs = muxedFormat.codecs.split("(\\s*,\\s*)|(\\s*$)");

                        for (String codec : formatCodecs) {
                            // Continuing the example, only avc1.4d401f maps to the video track
                            // type, so codecs becomes "avc1.4d401f"; several video codecs are
                            // joined with commas and no spaces.
                            if (MimeTypes.getTrackTypeOfCodec(codec) == C.TRACK_TYPE_VIDEO) {
                                if (videoOnlyCodecs.length() > 0) {
                                    videoOnlyCodecs.append(",");
                                }
                                videoOnlyCodecs.append(codec);
                            }
                        }
                        codecs = videoOnlyCodecs.toString();
                    }


                    Format videoOnlyFormat;
                    // A new video sample format is built only when at least one video codec
                    // remains. It copies only the id, bitrate, maximum input size, dimensions,
                    // frame rate and initialization and DRM data, and takes its MIME type from the
                    // kept codecs.
                    if (codecs != null && !codecs.isEmpty()) {

                        videoOnlyFormat = Format.createVideoSampleFormat(
                                muxedFormat.id,
                                MimeTypes.getMediaMimeType(codecs),
                                codecs,
                                muxedFormat.bitrate,
                                muxedFormat.maxInputSize,
                                muxedFormat.width,
                                muxedFormat.height,
                                muxedFormat.frameRate,
                                muxedFormat.initializationData, muxedFormat.drmInitData);
                    } else {
                        // With no codec string, or none recognised as video, the muxed format is
                        // passed on unchanged.
                        videoOnlyFormat = muxedFormat;
                    }

                    owner.onVideoFormatChanged(
                            videoOnlyFormat,
                            mediaLoadData.trackSelectionReason,
                            mediaLoadData.mediaStartTimeMs);
                }
                break;
        }
    }

    /**
     * Maps ExoPlayer track types to the numbering the listeners use: video 0, audio 1, text 2,
     * metadata 3, anything else -1.
     */
    private static int toTrackType(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_TEXT:
                return 2;
            case C.TRACK_TYPE_METADATA:
                return 3;
            default:
                return -1;
        }
    }

}
