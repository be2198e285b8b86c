/*
 * Downloads a SmoothStreaming manifest and turns it into a Download that describes every track to
 * fetch. start creates a LocalDownloadHandler with this task as its listener and requests the
 * manifest URL. createDownload then parses the manifest, builds one media period to get its track
 * groups, and selects video qualities plus audio and text tracks. Each selected track gets a
 * TrackDownloader with a size estimate, and the manifest itself is registered as the download's
 * single chunk. Results and errors reach the Callback given to start; without one they go
 * unreported.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.ExtendedTrackSelector;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Encapsulates a download task which retrieves a manifest and downloads the entire content
 * required for the manifest.
 */
public final class DownloadTask extends BaseIntentAction implements LocalDownloadHandler.DownloadListener {
    /**
     * renderMode, live and videoSize are fixed per task and passed on to
     * ChunkUtils.selectVideoModel when the manifest is parsed.
     */
    private final int renderMode;
    private final boolean live;
    private final Point videoSize;

    /**
     * Copied from the bundle; downloadFolder becomes the Download's local base folder in
     * createDownload.
     */
    private final String downloadId;
    private final String downloadFolder;
    /**
     * These four are set in start, and createDownload uses context and networkEngine, so start has
     * to run before any manifest is parsed.
     */
    private Callback listener;
    private LocalDownloadHandler downloader;
    private RequestPropertiesFactory networkEngine;
    private Context context;
    /**
     * Always null here; it is passed as-is to LocalDownloadHandler.
     */
    private final Looper looper;

    private DrmConfiguration drmConfiguration;
    /**
     * Taken from the bundle or, when missing, from PlayerSDK.networkConfiguration; createDownload
     * dereferences its segmentsRetryConfiguration without a null check.
     */
    private NetworkConfiguration networkConfiguration;

    private String url;
    /**
     * Number of manifest bytes read while parsing; attachSegments uses it as the size of the
     * manifest chunk.
     */
    private long contentLength;
    /**
     * Fixed at 0, so only the first period's track groups are considered.
     */
    private int periodIndex;


    public DownloadTask(Bundle args, boolean live, final int renderMode, final Point videoSize) {
        // Delegates to the private constructor; the trailing byte only distinguishes the two
        // signatures.
        this(args, live, renderMode, videoSize, (byte) 0);
    }

    private DownloadTask(Bundle args, boolean live, final int renderMode, final Point videoSize,
                         byte unused) {
        super(args);
        url = args.getString("INTENT_URL");
        downloadId = args.getString("INTENT_DOWNLOAD_ID");
        downloadFolder = args.getString("INTENT_DOWNLOAD_FOLDER");
        drmConfiguration = args.getParcelable("INTENT_DRM_CONFIGURATION");
        networkConfiguration = args.getParcelable("INTENT_NETWORK_CONFIGURATION");

        if (networkConfiguration == null) {
            networkConfiguration = PlayerSDK.networkConfiguration;
        }
        this.live = live;
        this.renderMode = renderMode;
        this.videoSize = videoSize;
        this.looper = null;
        this.periodIndex = 0;
    }

    @Override
    public final void start(Context context, RequestPropertiesFactory networkEngine, Callback listener) {
        applyParams(networkEngine);
        this.context = context;
        this.networkEngine = networkEngine;
        this.listener = listener;
        // The handler receives this task as its DownloadListener, so createDownload,
        // onDownloadReady and onError are the callbacks through which the download proceeds.
        this.downloader = new LocalDownloadHandler(context, networkEngine, this, args, looper);
        this.downloader.requestDownload(url);
    }

    @Override
    public final void onError(Exception exception) {
        if (listener != null) {
            listener.onError(exception);
        }
    }

    @Override
    public final void onDownloadReady(Download download) {
        // Without a listener, subtitles are not attached and success is not reported.
        if (listener != null) {
            attachSubtitles(download);
            listener.onSuccess(download);
        }
    }

    @Override
    public final Download createDownload(String contentUrl, DataSourceStream dataSourceStream) throws IOException {
        SsManifestParser parser = new SsManifestParser();
        SsManifest manifest = parser.parse(Uri.parse(contentUrl), dataSourceStream);
        // Read after parsing, so it counts the whole manifest as consumed by the parser.
        contentLength = dataSourceStream.bytesRead;

        // The remote URL is the manifest URL; TrackDownloader parses download.remoteUrl again if
        // it cannot read a local copy.
        Download download = new Download(downloadId, contentUrl, new File(downloadFolder), false);
        download.drmConfiguration = drmConfiguration;
        download.errorCode = 2;

        DefaultSsChunkSource.Factory chunkSourceFactory = new DefaultSsChunkSource.Factory(networkEngine);

        // The source uses the configured segment retry counter; the second factory argument is
        // passed as null.
        MediaSource adaptiveSource = new SsMediaSource.Factory(
                chunkSourceFactory,
                null
                ).setSegmentsRetryCounter(networkConfiguration.segmentsRetryConfiguration.createRetryCounter())
                .createMediaSource(manifest);

        // Preparing with a no-op listener and creating period periodIndex with a 64 KiB allocator
        // exposes the manifest's TrackGroupArray without playing anything.
        adaptiveSource.prepareSource(new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
                // Nothing to do
            }
        }, null);

        TrackGroupArray trackGroups = adaptiveSource.createPeriod(
                new MediaSource.MediaPeriodId(periodIndex),
                new DefaultAllocator(true, 64 * 1024),
                0
        ).getTrackGroups();


        // If no video renderers are found for this DRM configuration, no track downloaders are
        // attached and the download holds only the manifest chunk.
        RendererCapabilities[] renderers = ChunkUtils.findRenderers(context, C.TRACK_TYPE_VIDEO, drmConfiguration);

        if (renderers != null) {
            ExtendedTrackSelector.SelectionState state = ChunkUtils.selectVideoModel(context, renderers, trackGroups, renderMode, videoSize, !live);
            if (state != null) {
                VideoTrack videoSelection = state.videoSelection;
                if (videoSelection != null) {
                    // One TrackDownloader per selected quality, each given the parsed manifest so
                    // that loadLastChunk can build track groups without fetching it again.
                    TrackDownloader[] vt = new TrackDownloader[Collections.unmodifiableList(videoSelection.qualities).size()];
                    for (int i = 0; i < vt.length; i++) {
                        VideoTrackQuality vq = Collections.unmodifiableList(videoSelection.qualities).get(i);
                        vt[i] = new TrackDownloader(videoSelection, vq, 2);
                        vt[i].ssManifest = manifest;
                        vt[i].live = live;

                        // Duration in milliseconds; for example, durationUs 600,000,000 gives
                        // 600,000. loadLastChunk converts it back to microseconds to probe the
                        // final chunk and use its end byte offset as the size; if that fails,
                        // updateBitrate estimates the size from the quality's bitrate.
                        long time = manifest.durationUs / 1000;
                        if (!vt[i].loadLastChunk(networkEngine, time)) {
                            vt[i].updateBitrate(manifest.durationUs / 1000, vq.bitrate);
                        }

                    }
                    download.setVideoQualities(Collections.unmodifiableList(videoSelection.qualities));
                    download.videoDownloads = vt;
                }

                // Audio and text tracks are added whenever selection returned a state, even with
                // no video selection; unlike video, their live flag keeps its default.
                PlayerModel model = state.tracks;
                TrackDownloader[] at = new TrackDownloader[Collections.unmodifiableList(model.audioTracks).size()];
                for (int i = 0; i < at.length; i++) {
                    AudioTrack audioTrack = Collections.unmodifiableList(model.audioTracks).get(i);
                    at[i] = new TrackDownloader(audioTrack, 2);
                    at[i].ssManifest = manifest;

                    long time = manifest.durationUs / 1000;

                    if (!at[i].loadLastChunk(networkEngine, time)) {
                        at[i].updateBitrate(manifest.durationUs / 1000, audioTrack.bitrate);
                    }

                }
                download.setAudioTracks(Collections.unmodifiableList(model.audioTracks));
                download.audioDownloads = at;


                TrackDownloader[] tt = new TrackDownloader[Collections.unmodifiableList(model.textTracks).size()];
                for (int i = 0; i < tt.length; i++) {
                    TrackInfo textTrack = Collections.unmodifiableList(model.textTracks).get(i);
                    tt[i] = new TrackDownloader(textTrack, 2);
                    tt[i].ssManifest = manifest;

                    long time = manifest.durationUs / 1000;

                    if (!tt[i].loadLastChunk(networkEngine, time)) {
                        // Text tracks carry no bitrate here, so a nominal 1000 bits per second is
                        // used for the fallback estimate.
                        tt[i].updateBitrate(manifest.durationUs / 1000, 1000);
                    }

                }

                download.setTextTracks(Collections.unmodifiableList(model.textTracks));
                download.textDownloads = tt;

            }
        }
        // Register the manifest file itself as a download chunk
        attachSegments(download);

        return download;
    }

    /**
     * Registers the manifest as the download's only chunk, sized by contentLength and stored under
     * the local base folder with no relative path.
     */
    private void attachSegments(Download download) {
        DownloadChunk progressiveChunk = DownloadChunk.fromUrl(this.url, contentLength);
        DownloadChunk[] chunks = new DownloadChunk[]{
                progressiveChunk
        };
        // Runs exactly once, over the single manifest chunk.
        for (int i = 0; i <= 0; i++) {
            DownloadChunk chunk = chunks[0];
            // retryCount receives the download's next sequence number.
            chunk.retryCount = download.nextSequence();
            chunk.localPath = DownloadChunk.buildLocalFile(chunk, download.localBaseFolder.getAbsolutePath(),
                    null).getAbsolutePath();

            if (chunk.mediaType == 3) {
                download.path = chunk.localPath;
            }
        }

        // Replaces the download's chunk list with this one-element array.
        download.setChunks(chunks);
    }
}
