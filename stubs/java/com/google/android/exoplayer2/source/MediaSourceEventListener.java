package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's MediaSourceEventListener (media source load events). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MediaSourceEventListener {

    /** About one load. */
    final class LoadEventInfo {
        /**
         * Unlike ExoPlayer's LoadEventInfo, this one keeps no uri or response headers beside the
         * DataSpec.
         */
        public final com.google.android.exoplayer2.upstream.DataSpec dataSpec;
        public final long elapsedRealtimeMs;
        public final long loadDurationMs;
        public final long bytesLoaded;
        public final int currentAttempt;
        public final int maxAttempts;

        public LoadEventInfo(com.google.android.exoplayer2.upstream.DataSpec dataSpec, long elapsedRealtimeMs,
                             long loadDurationMs, long bytesLoaded, int currentAttempt, int maxAttempts) {
            this.dataSpec = dataSpec;
            this.elapsedRealtimeMs = elapsedRealtimeMs;
            this.loadDurationMs = loadDurationMs;
            this.bytesLoaded = bytesLoaded;
            this.currentAttempt = currentAttempt;
            this.maxAttempts = maxAttempts;
        }
    }

    /** What was loaded. */
    final class MediaLoadData {
        public final int dataType;
        public final int trackType;
        public final com.google.android.exoplayer2.Format trackFormat;
        public final int trackSelectionReason;
        public final Object trackSelectionData;
        public final long mediaStartTimeMs;
        public final long mediaEndTimeMs;

        public MediaLoadData(int dataType, int trackType, com.google.android.exoplayer2.Format trackFormat,
                             int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                             long mediaEndTimeMs) {
            this.dataType = dataType;
            this.trackType = trackType;
            this.trackFormat = trackFormat;
            this.trackSelectionReason = trackSelectionReason;
            this.trackSelectionData = trackSelectionData;
            this.mediaStartTimeMs = mediaStartTimeMs;
            this.mediaEndTimeMs = mediaEndTimeMs;
        }
    }

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                       MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                         MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                        MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData, java.io.IOException error, boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                   MediaLoadData mediaLoadData);
}
