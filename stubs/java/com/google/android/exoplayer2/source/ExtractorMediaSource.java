package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;

/**
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (progressive media): one period of unknown
 * duration, no manifest. Samples are not read: the media pipeline is not rebuilt here.
 */
public final class ExtractorMediaSource extends BaseMediaSource {

    /** Builds progressive sources. */
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        private RetryCounter retryCounter;
        private long windowStartPositionOverrideMs;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The extractors factory kept here is never read, unlike in ExoPlayer, whose source
         * extracts samples with it; the retry counter and window start override are stored and
         * likewise never read.
         */
        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public Factory setRetryCounter(RetryCounter retryCounter) {
            this.retryCounter = retryCounter;
            return this;
        }

        public Factory setWindowStartPositionOverride(long positionMs) {
            this.windowStartPositionOverrideMs = positionMs;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(this, uri);
        }
    }

    private final Factory factory;
    private final Uri uri;

    private ExtractorMediaSource(Factory factory, Uri uri) {
        this.factory = factory;
        this.uri = uri;
    }

    /** Progressive media has no manifest. */
    @Override
    protected Object loadManifest() {
        return null;
    }

    @Override
    protected Timeline createTimeline(Object manifest) {
        return Timeline.of(false, C.TIME_UNSET);
    }

    @Override
    protected TrackGroupArray getTrackGroups(Object manifest, int periodIndex) {
        return TrackGroupArray.EMPTY;
    }
}
