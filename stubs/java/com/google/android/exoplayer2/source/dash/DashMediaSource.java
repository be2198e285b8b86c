package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2's DashMediaSource: loads and parses the MPD (or takes a parsed one),
 * reports its periods as the timeline and its adaptation sets as track groups. Samples are not
 * loaded: the media pipeline is not rebuilt here.
 */
public final class DashMediaSource extends BaseMediaSource {

    /** Builds DASH sources; the setters keep the settings for the sources it creates. */
    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private final boolean createPlaylistLiveFromMovie;
        private final long timeSyncSafetyMs;
        private RetryCounter manifestRetryCounter;
        private RetryCounter segmentsRetryCounter;
        private RetryCounter staleRetryCounter;
        private SourceErrorListener sourceErrorListener;
        /**
         * Stored but never read in this stub; in ExoPlayer this delay sets how far behind the live
         * edge a live window's default position lies.
         */
        private long livePresentationDelayMs = C.TIME_UNSET;
        private DashManifestParser manifestParser;
        private UtcTimingElement customUtcTimingElement;
        private boolean forceCustomUtcTimingElement;
        private boolean clipPeriods;
        private boolean workaroundEveryVideoFrameIsSyncFrame;
        private long windowStartPositionOverrideMs;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory,
                       boolean createPlaylistLiveFromMovie, long timeSyncSafetyMs) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
            this.createPlaylistLiveFromMovie = createPlaylistLiveFromMovie;
            this.timeSyncSafetyMs = timeSyncSafetyMs;
        }

        public Factory setManifestRetryCounter(RetryCounter retryCounter) {
            this.manifestRetryCounter = retryCounter;
            return this;
        }

        public Factory setSegmentsRetryCounter(RetryCounter retryCounter) {
            this.segmentsRetryCounter = retryCounter;
            return this;
        }

        public Factory setStaleRetryCounter(RetryCounter retryCounter) {
            this.staleRetryCounter = retryCounter;
            return this;
        }

        public Factory setSourceErrorListener(SourceErrorListener sourceErrorListener) {
            this.sourceErrorListener = sourceErrorListener;
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs) {
            this.livePresentationDelayMs = livePresentationDelayMs;
            return this;
        }

        public Factory setManifestParser(DashManifestParser manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public Factory setCustomUTCTimingElement(UtcTimingElement element, boolean force) {
            this.customUtcTimingElement = element;
            this.forceCustomUtcTimingElement = force;
            return this;
        }

        public Factory setClipPeriods(boolean clipPeriods) {
            this.clipPeriods = clipPeriods;
            return this;
        }

        public Factory setEnableWorkaroundEveryVideoFrameIsSyncFrame(boolean enable) {
            this.workaroundEveryVideoFrameIsSyncFrame = enable;
            return this;
        }

        public Factory setWindowStartPositionOverride(long positionMs) {
            this.windowStartPositionOverrideMs = positionMs;
            return this;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(this, manifestUri, null);
        }

        public DashMediaSource createMediaSource(DashManifest manifest) {
            return new DashMediaSource(this, null, manifest);
        }
    }

    private final Factory factory;
    private final Uri manifestUri;

    private DashMediaSource(Factory factory, Uri manifestUri, DashManifest manifest) {
        this.factory = factory;
        this.manifestUri = manifestUri;
        if (manifest != null) {
            setManifest(manifest);
        }
    }

    public DashMediaSource(DashManifest manifest, DefaultDashChunkSource.Factory chunkSourceFactory,
                           RetryCounter segmentsRetryCounter, RetryCounter staleRetryCounter, Handler eventHandler,
                           MediaSourceEventListener eventListener) {
        this(new Factory(chunkSourceFactory, null, false, 0).setSegmentsRetryCounter(segmentsRetryCounter)
                .setStaleRetryCounter(staleRetryCounter), null, manifest);
        if (eventHandler != null && eventListener != null) {
            addEventListener(eventHandler, eventListener);
        }
    }

    /** The window start override in ms, 0 when none. */
    public long getWindowStartPositionOverrideMs() {
        return factory.windowStartPositionOverrideMs;
    }

    @Override
    protected Object loadManifest() throws IOException {
        final DashManifestParser parser = factory.manifestParser != null ? factory.manifestParser : new DashManifestParser();
        return loadWithRetry(factory.manifestDataSourceFactory, manifestUri, new ManifestParser() {
            @Override
            public Object parse(Uri uri, InputStream input) throws IOException {
                return parser.parse(uri, input);
            }
        }, factory.manifestRetryCounter, factory.sourceErrorListener);
    }

    @Override
    protected Timeline createTimeline(Object manifest) {
        DashManifest dashManifest = (DashManifest) manifest;
        long[] durationsUs = new long[dashManifest.getPeriodCount()];
        for (int i = 0; i < durationsUs.length; i++) {
            durationsUs[i] = dashManifest.getPeriodDurationUs(i);
        }
        // Only the dynamic flag and the period durations shape the timeline here; ExoPlayer's DASH
        // timeline also places a live window from the availability start time, the time-shift
        // buffer depth and the presentation delay.
        return Timeline.of(dashManifest.dynamic, durationsUs);
    }

    @Override
    protected TrackGroupArray getTrackGroups(Object manifest, int periodIndex) {
        Period period = ((DashManifest) manifest).getPeriod(periodIndex);
        TrackGroup[] groups = new TrackGroup[period.adaptationSets.size()];
        for (int i = 0; i < groups.length; i++) {
            AdaptationSet adaptationSet = period.adaptationSets.get(i);
            Format[] formats = new Format[adaptationSet.representations.size()];
            for (int j = 0; j < formats.length; j++) {
                formats[j] = adaptationSet.representations.get(j).format;
            }
            // One group per adaptation set; ExoPlayer's DASH period also merges adaptation sets
            // marked as switchable into one group and adds groups for embedded event message and
            // CEA-608 tracks.
            groups[i] = new TrackGroup(adaptationSet.id, new int[0], formats);
        }
        return new TrackGroupArray(groups);
    }
}
