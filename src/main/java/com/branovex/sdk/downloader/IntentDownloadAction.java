/*
 * Downloads a single resource named by the intent arguments. start applies header and query
 * parameters to the request factory and hands it to a LocalDownloadHandler, whose listener this
 * class is. createDownload builds a one-chunk Download, onDownloadReady attaches the intent's
 * subtitles before passing it to the callback given to start, and onError forwards failures to
 * that callback.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.RequestPropertiesFactory;

import java.io.File;

/**
 * The internal download task for a manual download of a resource when an intent is triggered.
 */
public final class IntentDownloadAction extends BaseIntentAction implements LocalDownloadHandler.DownloadListener {
    private final String downloadId;
    private final boolean autoStart;
    private final DrmConfiguration drmConfig;
    private final String folder;
    @SuppressWarnings("FieldCanBeLocal")
    private final Looper looper;
    private String url;

    // Relevant data collected from the intent.
    private LocalDownloadHandler downloader;
    private BaseIntentAction.Callback listener;
    private RequestPropertiesFactory httpClient;
    private Context context;

    /**
     * Constructor.
     */
    public IntentDownloadAction(Bundle args, boolean autoStart) {
        // Each field is read from args once here. Missing keys leave url, id or folder null, and
        // looper stays null.
        super(args);
        url = args.getString("INTENT_URL");
        downloadId = args.getString("INTENT_DOWNLOAD_ID");
        folder = args.getString("INTENT_DOWNLOAD_FOLDER");
        drmConfig = (DrmConfiguration) args.getParcelable("INTENT_DRM_CONFIGURATION");
        this.autoStart = autoStart;
        looper = null;
    }

    @Override
    public final void start(Context context, RequestPropertiesFactory httpClient, BaseIntentAction.Callback listener) {
        // Parameters are applied before the handler is built, so the factory already carries them
        // when the handler receives it.
        applyParams(httpClient);
        this.context = context;
        this.httpClient = httpClient;
        this.listener = listener;
        downloader = new LocalDownloadHandler(context, httpClient, this, args, looper);
        downloader.requestDownload(url);
    }

    @Override
    public final void onError(Exception error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public final void onDownloadReady(Download download) {
        // With no listener, the download is neither given subtitles nor reported.
        if (listener != null) {
            // Attach the external subtitles.
            attachSubtitles(download);
            listener.onSuccess(download);
        }
    }

    @Override
    public final Download createDownload(String url, DataSourceStream dataSourceStream) {
        Download download = new Download(downloadId, url, new File(folder), false);
        download.drmConfiguration = drmConfig;

        Uri uri = Uri.parse(url);
        // The only chunk gets its length from dataSourceStream.length.
        DownloadChunk chunk = new DownloadChunk(uri, 3, -1, -1L, -1L, 0L, dataSourceStream.length);
        chunk.retryCount = download.nextSequence();
        chunk.trackIndex = 0;
        // Stored under folder by the URL's last path segment, so a URL ending in video.mp4 with
        // folder /data/dl gives /data/dl/video.mp4. The download's path is set to the same value.
        chunk.localPath = folder + "/" + uri.getLastPathSegment();
        download.setChunks(new DownloadChunk[]{chunk});
        download.path = chunk.localPath;
        download.errorCode = 3;
        return download;
    }
}
