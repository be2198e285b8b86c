/*
 * Walks the chunks of one video, audio or text track of a DASH (manifestType 0) or SmoothStreaming
 * (manifestType 2) manifest and turns each into a DownloadChunk with a local path. nextChunk loads
 * the manifest lazily, local copy first and then the network, builds the first period's track
 * groups, and asks a lazily created chunk source for the chunk after the last one handed out.
 * nextStartUs, lastUri and pendingChunks carry that position between calls, and onChunkFinished
 * rewinds it. loadLastChunk instead probes the chunk at the content's end to estimate the track
 * size, then resets the sequential state.
 */
package com.branovex.sdk.downloader;

import android.net.Uri;

import com.branovex.utils.IoUtils;
import com.branovex.logging.Logger;
import com.branovex.utils.UriUtils;
import com.branovex.android.PlayerSDK;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.CustomDashManifestParser;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunk;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.ChunkHolder;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Track downloaded manages the downloading of chunks belonging to a given track. It uses the PlayerSDK libraries
 * to do a full parsing of manifest and create the chunk requests.
 *
 * Each TrackDownloader class keeps track of its active chunk downloads, when it has no more chunks the download
 * is considered completed (i.e. we have downloaded 100% of data).
 *
 */
public final class TrackDownloader {

    /**
     * Created once by createChunk and reused; loadLastChunk nulls it so sequential loading starts
     * with a fresh source.
     */
    private ChunkSource chunkSource;
    /**
     * Queue passed to getNextChunk so the source continues after its newest entry; createChunk
     * trims it to that entry, while onChunkFinished and loadLastChunk clear it.
     */
    LinkedList<BaseMediaChunk> pendingChunks;
    /**
     * Built lazily from period periodIndex of the manifest; trackIndex selects the group.
     */
    TrackGroupArray trackGroups;
    /**
     * Holds the quality bitrate for video but the group index for audio and text tracks.
     */
    int bitrateLimit;
    /**
     * Set by the restoring constructor and reset to 0 by loadLastChunk.
     */
    volatile long lastChunkTime;
    /**
     * Start time in microseconds for the next sequential chunk; -1 means no position yet, which
     * createChunk treats as 0.
     */
    private volatile long nextStartUs;

    /**
     * Set when createChunk yields no chunk; nextChunk then returns null until onChunkFinished
     * clears it.
     */
    boolean exhausted = false;
    /**
     * URI of the last sequential chunk, used to detect a byte-range request that repeats the same
     * URI.
     */
    private Uri lastUri;
    /**
     * Copied into downloadedBytes of byte-range chunks as their starting progress.
     */
    long startOffset;

    int periodIndex;
    /**
     * The parsed manifest for manifestType 2; DownloadTask may set it directly, and loadSsManifest
     * reuses it when present.
     */
    SsManifest ssManifest;
    /**
     * The parsed manifest for manifestType 0, filled once by loadDashManifest and reused.
     */
    DashManifest dashManifest;
    boolean live;

    /**
     * Index of the group in trackGroups and of the track passed to the chunk source; for video it
     * comes from the quality's group.
     */
    int trackIndex;
    int trackType;
    /**
     * Track within the group fixed by FixedTrackSelection; it is also stored as each
     * DownloadChunk's trackIndex.
     */
    int selectedIndex;
    /**
     * 0 selects the DASH path and 2 the SmoothStreaming path; any other value yields no chunks.
     */
    int manifestType;

    /**
     * Holds a size estimate in bytes: either updateBitrate's bitrate-times-duration figure or
     * loadLastChunk's end offset of the final chunk.
     */
    public long bytesPerSecond;

    /**
     * Incremented for each chunk handed out and reset to 0 by onChunkFinished, both under the
     * instance lock.
     */
    int activeCount;

    /**
     * Restores a saved downloader; sequential loading resumes at lastChunkTime.
     */
    TrackDownloader(long lastChunkTime, int trackType, int trackIndex, int selectedIndex, int bitrateLimit, boolean live,
                    long startOffset, boolean exhausted, int manifestType, long bytesPerSecond) {
        this.lastChunkTime = lastChunkTime;
        this.nextStartUs = lastChunkTime;
        this.trackType = trackType;
        this.trackIndex = trackIndex;
        this.selectedIndex = selectedIndex;
        this.bitrateLimit = bitrateLimit;
        this.live = live;
        this.startOffset = startOffset;
        this.exhausted = exhausted;
        this.manifestType = manifestType;
        this.bytesPerSecond = bytesPerSecond;
        this.periodIndex = 0;
    }

    /**
     * Audio track: type 1, with group and track indices taken from the selection model; groupIndex
     * is stored in bitrateLimit.
     */
    TrackDownloader(AudioTrack audioTrack, int manifestType) {
        this.lastChunkTime = -1;
        this.nextStartUs = -1;
        this.trackType = 1;
        this.trackIndex = audioTrack.rendererIndex;
        this.selectedIndex = audioTrack.trackIndex;
        this.bitrateLimit = audioTrack.groupIndex;
        this.manifestType = manifestType;
        this.periodIndex = 0;
    }

    /**
     * Text track: type 2, filled the same way as audio.
     */
    TrackDownloader(TrackInfo text, int manifestType) {
        this.lastChunkTime = -1;
        this.nextStartUs = -1;
        this.trackType = 2;
        this.trackIndex = text.rendererIndex;
        this.selectedIndex = text.trackIndex;
        this.bitrateLimit = text.groupIndex;
        this.manifestType = manifestType;
        this.periodIndex = 0;
    }

    /**
     * Video quality: type 0, with the group from the quality and the track from its priority.
     */
    TrackDownloader(VideoTrack video, VideoTrackQuality videoQuality, int manifestType) {
        this.lastChunkTime = -1;
        this.nextStartUs = -1;
        this.trackType = 0;
        this.trackIndex = videoQuality.group;
        this.selectedIndex = videoQuality.priority;
        this.bitrateLimit = videoQuality.bitrate;
        this.manifestType = manifestType;
        this.periodIndex = 0;
    }

    /**
     * Returns the next chunk for this track, or null when the track is exhausted, the download is
     * cancelled, or no chunk source can be built; a null from createChunk also marks the track
     * exhausted.
     */
    final DownloadChunk nextChunk(Download download, RequestPropertiesFactory networkEngine) throws IOException, InterruptedException {
        if (exhausted) {
            return null;
        }

        // Manifest and track groups are loaded on first use only; a manifest already set by
        // DownloadTask is reused without reading anything.
        if (trackGroups == null) {
            if (manifestType == 0) {
                DefaultDashChunkSource.Factory factory = new DefaultDashChunkSource.Factory(networkEngine);
                DashManifest manifest = loadDashManifest(download, networkEngine);
                trackGroups = createDashTrackGroups(manifest, periodIndex, factory);
                // If the download was cancelled during loading, the manifest is released and the
                // check below returns null.
                if (DownloadCancellation.isCancelled(this) && dashManifest != null) {
                    DownloadCancellation.releaseDashManifest(dashManifest, this);
                }
            } else if (manifestType == 2) {
                DefaultSsChunkSource.Factory factory = new DefaultSsChunkSource.Factory(networkEngine);
                SsManifest manifest = loadSsManifest(download, networkEngine);
                trackGroups = createSsTrackGroups(manifest, periodIndex, factory);
                if (DownloadCancellation.isCancelled(this) && ssManifest != null) {
                    DownloadCancellation.releaseSsManifest(ssManifest, this);
                }
            }
        }

        if (trackGroups == null || DownloadCancellation.isCancelled(this)) {
            return null;
        }

        // Sequential request: offset -1 continues from nextStartUs.
        TrackGroup trackGroup = trackGroups.get(trackIndex);
        DownloadChunk chunk = createChunk(networkEngine, trackGroup, -1);

        exhausted = chunk == null;

        if (chunk != null) {
            String relativePath = null;
            // Extract base path
            Uri downloadUri = Uri.parse(download.remoteUrl);
            // The chunk's local subfolder mirrors its remote directory relative to the deepest
            // folder shared with the manifest URL, found by trimming both URIs.
            Uri baseDownload = UriUtils.trimPath(downloadUri);
            Uri baseChunk = UriUtils.trimPath(chunk.uri);
            Uri common;
            // Make sure we trim to the same scheme
            if (((baseDownload.getScheme() == null || baseChunk.getScheme() == null) ||
                    baseDownload.getScheme().equals(baseChunk.getScheme())) &&
                    (baseDownload.getHost() == null || baseChunk.getHost() == null ||
                            baseDownload.getHost().equals(baseChunk.getHost()))) {
                // Rebuilding from scheme, host and path drops query and fragment, so the equality
                // below depends only on those parts.
                common = new Uri.Builder().scheme(baseDownload.getScheme()).authority(baseDownload.getHost()).path(baseDownload.getPath()).build();
                baseChunk = new Uri.Builder().scheme(baseChunk.getScheme()).authority(baseChunk.getHost()).path(baseChunk.getPath()).build();
                // make sure both equal
                int commonSegments = common.getPathSegments().size();
                int chunkSegments = baseChunk.getPathSegments().size();
                // First trim the deeper URI until both have the same segment count, then trim both
                // together until they match; for example, paths /a/b and /a/c/d become /a/b and
                // /a/c, then /a.
                while (commonSegments != chunkSegments) {
                    if (commonSegments > chunkSegments) {
                        common = UriUtils.trimPath(common);
                        commonSegments--;
                    } else {
                        baseChunk = UriUtils.trimPath(baseChunk);
                        chunkSegments--;
                    }
                }
                while (!common.equals(baseChunk)) {
                    common = UriUtils.trimPath(common);
                    baseChunk = UriUtils.trimPath(baseChunk);
                }
            } else {
                common = null;
            }
            if (common != null) {
                // Use the relative position
                relativePath = common.getPath();
                // With a host, the path is prefixed by it; host h with path /a gives /h/a.
                if (common.getHost() != null) {
                    relativePath = '/' + common.getHost() + common.getPath();
                }
            } else if (downloadUri.getHost() != null && baseChunk.getHost() != null && !downloadUri.getHost().equals(baseChunk.getHost())) {
                relativePath = "";
            }


            chunk.localPath = DownloadChunk.buildLocalFile(chunk, download.localBaseFolder.getAbsolutePath(),
                    relativePath).getAbsolutePath();

            chunk.retryCount = -1;
            chunk.track = this;

            // A chunk without an end time (negative) leaves the sequential position unchanged.
            nextStartUs = (chunk.endTimeUs < 0) ? nextStartUs : chunk.endTimeUs;

            // Uses the same lock as onChunkFinished, which resets the count.
            synchronized (this) {
                activeCount++;
            }
        }
        return chunk;
    }

    /**
     * Prepares a DashMediaSource with a no-op listener and creates the given period only to read
     * its TrackGroupArray, using the default VOD and live retry counters.
     */
    private TrackGroupArray createDashTrackGroups(DashManifest manifest, int period, DefaultDashChunkSource.Factory factory) {
        DashMediaSource source = new DashMediaSource(manifest, factory,
                RetryCounter.DEFAULT_VOD,
                RetryCounter.DEFAULT_LIVE,
                null, null);

        source.prepareSource(new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
                // Nothing to do
            }
        }, null);

        MediaPeriod mediaPeriod = source.createPeriod(
                new MediaSource.MediaPeriodId(period),
                new DefaultAllocator(true, 64 * 1024),
                0
        );

        return mediaPeriod.getTrackGroups();
    }

    /**
     * The SmoothStreaming counterpart of createDashTrackGroups, using only the default VOD retry
     * counter.
     */
    private TrackGroupArray createSsTrackGroups(SsManifest manifest, int period, SsChunkSource.Factory factory) {
        SsMediaSource source = new SsMediaSource(manifest, factory,
                RetryCounter.DEFAULT_VOD,
                null, null);

        source.prepareSource(new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
                // Nothing to do
            }
        }, null);

        MediaPeriod mediaPeriod = source.createPeriod(
                new MediaSource.MediaPeriodId(period),
                new DefaultAllocator(true, 64 * 1024),
                0);

        return mediaPeriod.getTrackGroups();
    }

    /**
     * Builds the next DownloadChunk from the chunk source. offset is in microseconds. A positive
     * offset is used as the start time, while 0 or -1 start at nextStartUs. An offset of 0 or more
     * also fetches the media chunk after an init chunk and returns a copy that carries byte
     * position and length. Only -1 applies the repeated-URI check.
     */
    private DownloadChunk createChunk(RequestPropertiesFactory networkEngine, TrackGroup trackGroup, long offset)
            throws IOException, InterruptedException {

        // The source is created once, for the fixed selection of selectedIndex within the group;
        // after a cancellation the manifest is released and the source stays null.
        if (chunkSource == null) {
            if (manifestType == 0 && this.dashManifest != null) {
                if (DownloadCancellation.isCancelled(this)) {
                    DownloadCancellation.releaseDashManifest(dashManifest, this);
                }

                if (!DownloadCancellation.isCancelled(this)) {
                    DefaultDashChunkSource.Factory factory = new DefaultDashChunkSource.Factory(networkEngine);

                    // Maps this class's track types 0, 1 and 2 to the ExoPlayer video, audio and
                    // text constants.
                    int exoTrackType = C.TRACK_TYPE_UNKNOWN;
                    if (this.trackType == 0) {
                        exoTrackType = C.TRACK_TYPE_VIDEO;
                    } else if (this.trackType == 1) {
                        exoTrackType = C.TRACK_TYPE_AUDIO;
                    } else if (this.trackType == 2) {
                        exoTrackType = C.TRACK_TYPE_TEXT;
                    }

                    this.chunkSource = factory.createDashChunkSource(
                            new LoaderErrorThrower.Dummy(),
                            dashManifest,
                            periodIndex,
                            new int[]{trackIndex},
                            new FixedTrackSelection(trackGroup, selectedIndex),
                            exoTrackType, 0,
                            false,
                            false,
                            PlayerSDK.hdcpEnforced,
                            PlayerSDK.tunnelingEnabled,
                            null,
                            null,
                            null);
                }
            } else if (manifestType == 2 && ssManifest != null) {
                if (DownloadCancellation.isCancelled(this)) {
                    DownloadCancellation.releaseSsManifest(ssManifest, this);
                }
                if (!DownloadCancellation.isCancelled(this)) {
                    DefaultSsChunkSource.Factory factory = new DefaultSsChunkSource.Factory(networkEngine);
                    this.chunkSource = factory.createChunkSource(new LoaderErrorThrower.Dummy(),
                            ssManifest,
                            trackIndex,
                            new FixedTrackSelection(trackGroup, selectedIndex),
                            null);
                }
            }
        }

        // Maybe we have none for the current content type
        if (this.chunkSource == null) {
            Logger.debug("TrackDownload", "Cannot create chunk source of type: " + manifestType);
            return null;
        }

        // Only the newest pending chunk is kept, which is enough for getNextChunk to continue
        // after it.
        if (pendingChunks == null) {
            pendingChunks = new LinkedList<>();
        } else {
            while (pendingChunks.size() > 1) {
                pendingChunks.remove(0);
            }
        }
        ChunkHolder chunkHolder = new ChunkHolder();

        MediaChunk chunk = pendingChunks.isEmpty() ? null : pendingChunks.getLast();

        // Example: offset -1 with nextStartUs -1 gives startUs 0; offset 5,000,000 gives startUs
        // 5,000,000. endUs is the previous chunk's end time, or startUs when there is no previous
        // chunk.
        final long startUs = offset > 0 ? offset : nextStartUs < 0 ? 0 : nextStartUs;
        final long endUs = (chunk == null) ? startUs : chunk.endTimeUs;
        this.chunkSource.getNextChunk(startUs, endUs, pendingChunks, chunkHolder);

        Chunk loaded = chunkHolder.chunk;
        if (loaded == null) {
            return null;
        }

        // Init chunks require immediate loading
        if (loaded.type == C.DATA_TYPE_MEDIA_INITIALIZATION) {
            loaded.load();

            this.chunkSource.onChunkLoadCompleted(loaded);

            if (offset >= 0) {
                chunkHolder.clear();
                MediaChunk lastChunk = this.pendingChunks.isEmpty() ? null : this.pendingChunks.getLast();
                this.chunkSource.getNextChunk(offset, lastChunk == null ? offset : lastChunk.endTimeUs, pendingChunks, chunkHolder);
                this.pendingChunks.add((BaseMediaChunk) chunkHolder.chunk);
            }

        } else if (loaded.type == C.DATA_TYPE_MEDIA) {
            // Media chunks join the queue so the next request continues after them.
            this.pendingChunks.add((BaseMediaChunk) loaded);
        }

        Chunk current = chunkHolder.chunk;

        // In sequential mode, a byte-range chunk with the same URI as the previous one ends the
        // track: null is returned and nextChunk marks the track exhausted.
        if (offset < 0) {
            // Track the last uri used
            if (current.dataSpec.length > 0 && lastUri != null && lastUri.equals(current.dataSpec.uri)) {
                return null;
            }
            lastUri = current.dataSpec.uri;
        }

        DownloadChunk dchunk = DownloadChunk.fromChunk(trackType, current);
        dchunk.trackIndex = selectedIndex;
        // A positive dataSpec length marks a byte-range request, whose progress starts at
        // startOffset.
        dchunk.persistent = current.dataSpec.length > 0;

        // Byte-range request
        if (dchunk.persistent) {
            dchunk.downloadedBytes = this.startOffset;
        }

        // We have a range offset if needed
        if (offset >= 0) {
            // For offset requests the chunk is rebuilt with the dataSpec position and length,
            // which loadLastChunk adds together.
            dchunk = new DownloadChunk(dchunk.uri, dchunk.mediaType, dchunk.chunkType, dchunk.startTimeUs, dchunk.endTimeUs, current.dataSpec.position, current.dataSpec.length);
        }

        chunkHolder.clear();
        return dchunk;
    }

    /**
     * Parses the manifest once and caches it in dashManifest. It reads the local file at
     * download.getFileUrl() first, falling back to download.remoteUrl over the network when that
     * file cannot be opened or parsed. A local IOException is only logged, while a network
     * IOException propagates. Both paths use PlayerSDK.offlineMode and download.resumable.
     */
    private DashManifest loadDashManifest(Download download, RequestPropertiesFactory networkEngine) throws IOException {
        if (dashManifest == null) {
            InputStream is = null;
            // First load local file if possible
            try {
                is = new BufferedInputStream(new FileInputStream(new File(Uri.parse(download.getFileUrl()).getPath())));
                CustomDashManifestParser parser = new CustomDashManifestParser(PlayerSDK.offlineMode, download.resumable);
                dashManifest = parser.parse(Uri.parse(download.remoteUrl), is);
            } catch (IOException e) {
                Logger.debug("TrackDownload", "Error reading local manifest");
                // Can't load local file
            } finally {
                IoUtils.closeQuietly(is);
            }

            // If there's no local file download it from remote
            if (dashManifest == null) {

                DataSource networkDataSource = networkEngine.createDataSource();
                try {
                    long size = networkDataSource.open(new DataSpec(Uri.parse(download.remoteUrl)));

                    DataSourceStream inputStream = new DataSourceStream(networkDataSource, size);
                    dashManifest = new CustomDashManifestParser(PlayerSDK.offlineMode, download.resumable).parse(
                            Uri.parse(download.remoteUrl), inputStream);
                } finally {
                    // Closed whether or not parsing succeeds.
                    networkDataSource.close();
                }
            }
        }

        return dashManifest;
    }

    /**
     * Same local-then-remote loading as loadDashManifest, with the SmoothStreaming parser, caching
     * the result in ssManifest.
     */
    private SsManifest loadSsManifest(Download download, RequestPropertiesFactory networkEngine) throws IOException {
        if (ssManifest == null) {
            InputStream is = null;
            // First load local file if possible
            try {
                is = new BufferedInputStream(new FileInputStream(new File(Uri.parse(download.getFileUrl()).getPath())));
                SsManifestParser parser = new SsManifestParser();
                ssManifest = parser.parse(Uri.parse(download.remoteUrl), is);
            } catch (IOException e) {
                Logger.debug("TrackDownload", "Error reading local manifest");
                // Can't load local file
            } finally {
                IoUtils.closeQuietly(is);
            }

            // If there's no local file download it from remote
            if (ssManifest == null) {

                DataSource networkDataSource = networkEngine.createDataSource();
                try {
                    long size = networkDataSource.open(new DataSpec(Uri.parse(download.remoteUrl)));

                    DataSourceStream inputStream = new DataSourceStream(networkDataSource, size);
                    SsManifestParser parser = new SsManifestParser();

                    ssManifest = parser.parse(Uri.parse(download.remoteUrl), inputStream);
                } finally {
                    networkDataSource.close();
                }
            }
        }

        return ssManifest;
    }

    /**
     * Rewinds the sequential position to the earlier of the current start and this chunk's start,
     * and clears exhaustion, lastUri and the queue so nextChunk can request from there again.
     * Example: nextStartUs 8,000,000 and a chunk starting at 4,000,000 resume at 4,000,000.
     * activeCount drops to 0 whatever its value.
     */
    final void onChunkFinished(DownloadChunk dchunk) {
        synchronized (this) {
            nextStartUs = Math.min(nextStartUs, dchunk.startTimeUs);
            lastUri = null;
            exhausted = false;
            activeCount = 0;
            if (null != pendingChunks) {
                pendingChunks.clear();
            }
        }
    }

    /**
     * Estimates the size in bytes from a bitrate in bits per second and a duration in
     * milliseconds; for example, 800,000 bps over 60,000 ms gives 100,000 × 60 = 6,000,000. A
     * bitrate of 0 or less gives 0.
     */
    final void updateBitrate(long duration, long bitrate) {
        if (bitrate <= 0) {
            bytesPerSecond = 0;
            return;
        }
        bytesPerSecond = (long) (((double) bitrate / 8) * (((double) duration) / 1000));
    }

    /**
     * Estimates the track size from the chunk found at offset milliseconds, normally the content's
     * end, and stores its end byte offset in bytesPerSecond. It only builds track groups from a
     * manifest already set on this object and never loads one. It returns false on cancellation,
     * missing groups, no chunk or a non-positive length, and the caller then uses updateBitrate.
     */
    final boolean loadLastChunk(RequestPropertiesFactory networkEngine, long offset) {
        try {
            if (trackGroups == null) {
                if (manifestType == 0 && this.dashManifest != null) {
                    DefaultDashChunkSource.Factory factory = new DefaultDashChunkSource.Factory(networkEngine);
                    trackGroups = createDashTrackGroups(dashManifest, periodIndex, factory);
                    if (DownloadCancellation.isCancelled(this)) {
                        DownloadCancellation.releaseDashManifest(dashManifest, this);
                    }
                } else if (manifestType == 2 && this.ssManifest != null) {
                    DefaultSsChunkSource.Factory factory = new DefaultSsChunkSource.Factory(networkEngine);
                    trackGroups = createSsTrackGroups(ssManifest, periodIndex, factory);
                    if (DownloadCancellation.isCancelled(this)) {
                        DownloadCancellation.releaseSsManifest(ssManifest, this);
                    }
                }
            }

            if (trackGroups == null || DownloadCancellation.isCancelled(this)) {
                return false;
            }

            TrackGroup trackGroup = trackGroups.get(trackIndex);
            DownloadChunk chunk = createChunk(networkEngine, trackGroup, offset * 1000); // to micro seconds
            // The probe's source and position are discarded, so later sequential downloading
            // starts at time 0 with a fresh chunk source.
            chunkSource = null;

            lastChunkTime = 0;
            nextStartUs = 0;

            lastUri = null;
            if (pendingChunks != null) {
                pendingChunks.clear();
            }

            // Example: a final chunk at position 9,500,000 with length 500,000 gives 10,000,000.
            if (chunk != null && chunk.length > 0) {
                bytesPerSecond = chunk.position + chunk.length;
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.error("TrackDownload", "Error while fetching last chunk: " + e.getMessage(), e);
            // ignore
        }
        return false;
    }
}
