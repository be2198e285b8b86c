package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's MediaSource (a source of media). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MediaSource {

    /** Hears a new timeline or manifest. */
    interface SourceInfoRefreshListener {
        void onSourceInfoRefreshed(MediaSource source, com.google.android.exoplayer2.Timeline timeline, Object manifest);
    }

    /** Asked what to do when loading the source fails. */
    interface SourceErrorListener {
        /** How to go on after an error. */
        enum SwitchType {
            Reload, Restart
        }

        /** The answer: how to go on, and a message. */
        final class SourceData {
            public final SwitchType switchType;
            public final String message;

            public SourceData(String message) {
                this(SwitchType.Reload, message);
            }

            public SourceData(SwitchType switchType, String message) {
                this.switchType = switchType;
                this.message = message;
            }
        }

        SourceData onError(String url, Exception ex, com.google.android.exoplayer2.upstream.RetryCounter retryCounter);
    }

    /** Names a period of the source. */
    final class MediaPeriodId {
        public final int periodIndex;

        public MediaPeriodId(int periodIndex) {
            this.periodIndex = periodIndex;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof MediaPeriodId && ((MediaPeriodId) obj).periodIndex == periodIndex;
        }

        @Override
        public int hashCode() {
            return periodIndex;
        }
    }

    void addEventListener(android.os.Handler handler, MediaSourceEventListener eventListener);

    void removeEventListener(MediaSourceEventListener eventListener);

    void prepareSource(SourceInfoRefreshListener listener,
                       com.google.android.exoplayer2.upstream.TransferListener mediaTransferListener);

    void maybeThrowSourceInfoRefreshError() throws java.io.IOException;

    MediaPeriod createPeriod(MediaPeriodId id, com.google.android.exoplayer2.upstream.Allocator allocator,
                             long startPositionUs);

    void releasePeriod(MediaPeriod mediaPeriod);

    void releaseSource(SourceInfoRefreshListener listener);
}
