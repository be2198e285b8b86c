package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2's SsMediaSource: loads and parses the Smooth Streaming manifest (or
 * takes a parsed one), reports its duration as the timeline and its stream elements as track
 * groups. Samples are not loaded: the media pipeline is not rebuilt here.
 */
public final class SsMediaSource extends BaseMediaSource {

    /** Builds Smooth Streaming sources. */
    public static final class Factory {
        /**
         * Never read, nor is the segments retry counter, since no periods here load chunks;
         * ExoPlayer passes this factory to each period it creates.
         */
        private final SsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private RetryCounter manifestRetryCounter;
        private RetryCounter segmentsRetryCounter;
        /**
         * Never read here; ExoPlayer uses it to place a live window's default start position.
         */
        private long livePresentationDelayMs = C.TIME_UNSET;
        private long windowStartPositionOverrideMs;

        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestRetryCounter(RetryCounter retryCounter) {
            this.manifestRetryCounter = retryCounter;
            return this;
        }

        public Factory setSegmentsRetryCounter(RetryCounter retryCounter) {
            this.segmentsRetryCounter = retryCounter;
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs) {
            this.livePresentationDelayMs = livePresentationDelayMs;
            return this;
        }

        public Factory setWindowStartPositionOverride(long positionMs) {
            this.windowStartPositionOverrideMs = positionMs;
            return this;
        }

        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource(this, manifestUri, null);
        }

        /**
         * A live manifest is accepted here, whereas ExoPlayer's factory rejects one with an
         * IllegalArgumentException.
         */
        public SsMediaSource createMediaSource(SsManifest manifest) {
            return new SsMediaSource(this, null, manifest);
        }
    }

    private final Factory factory;
    private final Uri manifestUri;

    private SsMediaSource(Factory factory, Uri manifestUri, SsManifest manifest) {
        this.factory = factory;
        this.manifestUri = manifestUri;
        if (manifest != null) {
            setManifest(manifest);
        }
    }

    public SsMediaSource(SsManifest manifest, SsChunkSource.Factory chunkSourceFactory,
                         RetryCounter segmentsRetryCounter, Handler eventHandler,
                         MediaSourceEventListener eventListener) {
        this(new Factory(chunkSourceFactory, null).setSegmentsRetryCounter(segmentsRetryCounter), null, manifest);
        if (eventHandler != null && eventListener != null) {
            addEventListener(eventHandler, eventListener);
        }
    }

    @Override
    protected Object loadManifest() throws IOException {
        return loadWithRetry(factory.manifestDataSourceFactory, manifestUri, new ManifestParser() {
            @Override
            public Object parse(Uri uri, InputStream input) throws IOException {
                return new SsManifestParser().parse(uri, input);
            }
        }, factory.manifestRetryCounter, null);
    }

    @Override
    protected Timeline createTimeline(Object manifest) {
        SsManifest ssManifest = (SsManifest) manifest;
        // A live duration here is the DVR window length, or unset when the manifest gives none;
        // ExoPlayer instead spans the chunk start times, capped by that window.
        return Timeline.of(ssManifest.isLive, ssManifest.isLive ? ssManifest.dvrWindowLengthUs : ssManifest.durationUs);
    }

    @Override
    protected TrackGroupArray getTrackGroups(Object manifest, int periodIndex) {
        SsManifest.StreamElement[] elements = ((SsManifest) manifest).streamElements;
        TrackGroup[] groups = new TrackGroup[elements.length];
        for (int i = 0; i < elements.length; i++) {
            groups[i] = new TrackGroup(i, new int[0], elements[i].formats);
        }
        return new TrackGroupArray(groups);
    }
}
