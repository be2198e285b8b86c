/*
 * Turns a DASH manifest URL into a Download record with one TrackDownloader for each selected
 * video quality, audio track and text track. start hands the URL to a LocalDownloadHandler, whose
 * worker thread calls createDownload with a stream over the manifest. There the manifest is
 * parsed, a media period is built from it to expose track groups, and ChunkUtils picks renderers
 * and tracks. The manifest is then recorded as the download's chunk, and the result reaches the
 * callback through onDownloadReady, or a failure through onError.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.CustomDashManifestParser;
import com.branovex.android.player.ExtendedTrackSelector;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public final class DashDownloadTask extends BaseIntentAction implements LocalDownloadHandler.DownloadListener {

    private final String downloadId;
    private final String folder;
    private final boolean mergeVideoTracks;
    private final boolean preferHighQuality;

    private DrmConfiguration drmConfiguration;
    private NetworkConfiguration networkConfiguration;
    private LocalDownloadHandler downloader;
    /**
     * Number of manifest bytes read while parsing; finishDownload stores it as the manifest
     * chunk's size.
     */
    private long bytesLoaded;
    private String url;
    private BaseIntentAction.Callback callback;
    private RequestPropertiesFactory networkClient;
    private Context context;
    private final int renderMode;
    private final Point displaySize;
    /**
     * Always null here, which makes LocalDownloadHandler start and own its own worker thread.
     */
    private final Looper looper;
    private int periodIndex;

    @SuppressWarnings("unused")
    public DashDownloadTask(Bundle args, boolean preferHighQuality, int renderMode, Point displaySize) {
        this(args, preferHighQuality, renderMode, displaySize, true);
    }

    private DashDownloadTask(Bundle args, boolean preferHighQuality, int renderMode, Point displaySize, boolean notOffline) {
        super(args);
        url = args.getString("INTENT_URL");
        downloadId = args.getString("INTENT_DOWNLOAD_ID");
        folder = args.getString("INTENT_DOWNLOAD_FOLDER");
        drmConfiguration = args.getParcelable("INTENT_DRM_CONFIGURATION");
        // When the bundle has no merge flag, PlayerSDK.adaptiveEnabled is the default.
        mergeVideoTracks = args.getBoolean("INTENT_MERGE_VIDEO_TRACKS", PlayerSDK.adaptiveEnabled);
        networkConfiguration = args.getParcelable("INTENT_NETWORK_CONFIGURATION");
        // A missing bundle entry falls back to the SDK-wide network configuration, which
        // createDownload later reads segmentsRetryConfiguration from.
        if (networkConfiguration == null) {
            networkConfiguration = PlayerSDK.networkConfiguration;
        }
        this.preferHighQuality = preferHighQuality;
        this.renderMode = renderMode;
        this.displaySize = displaySize;
        looper = null;
        periodIndex = 0;
    }

    @Override
    public final void start(Context context, RequestPropertiesFactory networkClient, BaseIntentAction.Callback callback) {
        // The fields are set before the handler is built and the request is posted, because
        // createDownload runs later on the worker thread and reads context and networkClient.
        applyParams(networkClient);
        this.context = context;
        this.networkClient = networkClient;
        this.callback = callback;
        downloader = new LocalDownloadHandler(context, networkClient, this, args, looper);
        downloader.requestDownload(url);

    }

    @Override
    public final void onError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public final void onDownloadReady(Download download) {
        if (callback != null) {
            // Subtitles are attached only when a callback exists; without one, the finished
            // download is not passed anywhere.
            attachSubtitles(download);
            callback.onSuccess(download);
        }
    }

    @Override
    public final Download createDownload(String url, DataSourceStream dataSourceStream) throws IOException {
        final CustomDashManifestParser parser = new CustomDashManifestParser(PlayerSDK.offlineMode, mergeVideoTracks);
        final DashManifest manifest = parser.parse(Uri.parse(url), dataSourceStream);
        // Read after parsing so that it counts every manifest byte the parser consumed.
        bytesLoaded = dataSourceStream.bytesRead;

        final Download download = new Download(downloadId, url, new File(folder), mergeVideoTracks);
        Download.copyMapToBundle(download.requestHeaders, networkClient.getRequestProperties());
        Download.copyMapToBundle(download.requestOptions, networkClient.getDefaultProperties());
        download.drmConfiguration = drmConfiguration;
        download.errorCode = 0;
        DefaultDashChunkSource.Factory factory = new DefaultDashChunkSource.Factory(networkClient);

        // Create the DashMediaSource
        // Only the period at periodIndex is examined. That index is 0 in every constructor path.
        final MediaSource source = new DashMediaSource.Factory(factory, null, true,
                0)
                .setSegmentsRetryCounter(networkConfiguration.segmentsRetryConfiguration.createRetryCounter())
                .setStaleRetryCounter(RetryCounter.DEFAULT_LIVE)
                .createMediaSource(manifest);

        // Prepare the source
        source.prepareSource(new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {

            }
        }, null);
        // Allocator for the media period, with trimOnReset set to true and individual allocations
        // of 65536 bytes.
        final Allocator allocator = new DefaultAllocator(true, 65536);
        // The period is used here only to obtain its track groups.
        final MediaPeriod mediaPeriod = source.createPeriod(new MediaSource.MediaPeriodId(periodIndex), allocator, 0);
        final TrackGroupArray trackGroups = mediaPeriod.getTrackGroups();

        // If no plugin matches, renderers stay null and the download gets no track downloaders,
        // only the manifest chunk added in finishDownload.
        final RendererCapabilities[] renderers = ChunkUtils.findRenderers(context, 0, drmConfiguration);
        if (renderers != null) {
            // The selector's allowHd receives the negation of preferHighQuality, and renderMode
            // becomes its formatSupportMode; a null selection state skips every track list below.
            final ExtendedTrackSelector.SelectionState selectionState = ChunkUtils.selectVideoModel(context, renderers, trackGroups, renderMode, displaySize, !preferHighQuality);
            if (selectionState != null) {
                VideoTrack videoSelection = selectionState.videoSelection;
                if (videoSelection != null) {
                    // There is one TrackDownloader per quality of the selected video track, in the
                    // order of videoSelection.qualities, so index i of videoDownloads matches
                    // quality i passed to setVideoQualities.
                    final TrackDownloader[] videoDownloads = new TrackDownloader[Collections.unmodifiableList(videoSelection.qualities).size()];
                    for (int i = 0; i < videoDownloads.length; i++) {
                        final VideoTrackQuality vtq = Collections.unmodifiableList(videoSelection.qualities).get(i);
                        videoDownloads[i] = new TrackDownloader(videoSelection, vtq, 0);
                        videoDownloads[i].dashManifest = manifest;
                        videoDownloads[i].live = preferHighQuality;
                        // When loadLastChunk returns false, updateBitrate is called instead with
                        // the manifest duration and the quality's declared bitrate.
                        if (!videoDownloads[i].loadLastChunk(networkClient, manifest.durationMs)) {
                            videoDownloads[i].updateBitrate(manifest.durationMs, vtq.bitrate);
                        }
                    }
                    download.setVideoQualities(Collections.unmodifiableList(videoSelection.qualities));
                    download.videoDownloads = videoDownloads;
                }

                PlayerModel playerModel = selectionState.tracks;
                // Audio downloaders are built even when no video track was selected, one for each
                // audio track in playerModel order.
                final TrackDownloader[] audioDownloads = new TrackDownloader[Collections.unmodifiableList(playerModel.audioTracks).size()];
                for (int i = 0; i < audioDownloads.length; i++) {
                    final AudioTrack at = Collections.unmodifiableList(playerModel.audioTracks).get(i);
                    audioDownloads[i] = new TrackDownloader(at, 0);
                    audioDownloads[i].dashManifest = manifest;
                    if (!audioDownloads[i].loadLastChunk(networkClient, manifest.durationMs)) {
                        audioDownloads[i].updateBitrate(manifest.durationMs, at.bitrate);
                    }
                }
                download.setAudioTracks(Collections.unmodifiableList(playerModel.audioTracks));
                download.audioDownloads = audioDownloads;

                final TrackDownloader[] textDownloads = new TrackDownloader[Collections.unmodifiableList(playerModel.textTracks).size()];
                for (int i = 0; i < textDownloads.length; i++) {
                    final TrackInfo tt = Collections.unmodifiableList(playerModel.textTracks).get(i);
                    textDownloads[i] = new TrackDownloader(tt, 0);
                    textDownloads[i].dashManifest = manifest;
                    if (!textDownloads[i].loadLastChunk(networkClient, manifest.durationMs)) {
                        // Text tracks use a fixed value of 1000 in the updateBitrate fallback
                        // instead of a per-track bitrate.
                        textDownloads[i].updateBitrate(manifest.durationMs, 1000);
                    }
                }
                download.setTextTracks(Collections.unmodifiableList(playerModel.textTracks));
                download.textDownloads = textDownloads;
            }
        }
        // Runs for every download, including those where renderer lookup or track selection
        // produced nothing.
        finishDownload(download);
        return download;
    }

    /**
     * Records the manifest as the single chunk passed to setChunks. Its retryCount takes the next
     * value from download.nextSequence(), its localPath is built under localBaseFolder, and when
     * its mediaType is 3 that path also becomes download.path. LocalDownloadHandler later appends
     * sideloaded chunks with addChunks.
     */
    private void finishDownload(Download download) {
        final DownloadChunk manifestChunk = DownloadChunk.fromUrl(url, bytesLoaded);
        final DownloadChunk[] chunks = new DownloadChunk[]{manifestChunk};
        for (DownloadChunk chunk : chunks) {
            chunk.retryCount = download.nextSequence();
            chunk.localPath = DownloadChunk.buildLocalFile(chunk, download.localBaseFolder.getAbsolutePath(), null).getAbsolutePath();
            if (chunk.mediaType == 3) {
                download.path = chunk.localPath;
            }
        }
        download.setChunks(chunks);
    }
}
