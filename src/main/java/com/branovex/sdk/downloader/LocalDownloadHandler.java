/*
 * Runs one download-creation request off the main thread. requestDownload posts the URL to a
 * worker handler, which waits for SDK initialization, opens the URL through the network client,
 * lets the listener build a Download from the stream, and appends sideloaded track chunks from the
 * SDK's event sinks. The result or any failure is posted back to the main thread. The data source
 * is closed after every attempt, and a worker thread this class started is quit after the first
 * result.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.download.SideloadedTrack2;
import com.branovex.android.download.TrackSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates an offline Download for a given URL
 */
final class LocalDownloadHandler implements Handler.Callback {
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    private final Handler mainHandler;
    private final RequestPropertiesFactory networkClient;
    private final Context appContext;
    private final Bundle extras;
    final DownloadListener listener;

    public interface DownloadListener {
        Download createDownload(String url, DataSourceStream stream) throws IOException;
        void onDownloadReady(Download download);
        void onError(Exception e);
    }

    LocalDownloadHandler(Context context, RequestPropertiesFactory networkClient, @NonNull DownloadListener listener, Bundle extras, Looper looper) {
        appContext = context.getApplicationContext();
        this.extras = extras;
        if (looper == null) {
            // With no looper supplied, a dedicated HandlerThread is started and owned here, and
            // quitWorker later stops it.
            workerThread = new HandlerThread("downloads", 4);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), this);
        } else {
            workerThread = null;
            // With a caller's looper, workerThread stays null, so quitWorker leaves that looper
            // running.
            workerHandler = new Handler(looper, this);
        }

        this.networkClient = networkClient;
        this.listener = listener;
        // Both onDownloadReady and onError are posted through this handler, so listener callbacks
        // run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    final void requestDownload(String url) {
        final Message msg = workerHandler.obtainMessage(0);
        msg.obj = url;
        msg.sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                String url = (String) message.obj;
                DataSource ds = null;
                try {
                    PlayerSDK.awaitInitialization();
                    ds = networkClient.createDataSource();
                    Uri uri = Uri.parse(url);
                    // The value returned by open becomes the stream's length.
                    long length = ds.open(new DataSpec(uri));
                    final DataSourceStream dataSourceStream = new DataSourceStream(ds, length);
                    // createDownload runs on the worker thread and reads from the still-open
                    // source; the finally block closes the source only after it returns.
                    final Download download = listener.createDownload(url, dataSourceStream);


                    List<DownloadChunk> sideloadedChunks = new ArrayList<>();


                    for (TrackSource eventSink : PlayerSDK.getEventSinks()) {
                        final SideloadedTrack2[] tracks = eventSink.getTracks();
                        if (tracks != null) {
                            for (SideloadedTrack2 track : tracks) {
                                // Each sideloaded track becomes a chunk of type 4 that takes the
                                // next sequence value from the download and uses the track's name
                                // as its localPath.
                                final DownloadChunk c = new DownloadChunk(track.uri, 4, track.format, -1, -1, 0, track.length);
                                c.retryCount = download.nextSequence();
                                c.localPath = track.name;
                                sideloadedChunks.add(c);

                            }
                        }
                    }

                    DownloadChunk[] sideloadedChunksArray = null;
                    // addChunks is skipped when no event sink supplied any tracks.
                    if (sideloadedChunks.size() != 0) {
                        sideloadedChunksArray = new DownloadChunk[sideloadedChunks.size()];
                        sideloadedChunks.toArray(sideloadedChunksArray);
                    }
                    if (sideloadedChunksArray != null) {
                        download.addChunks(sideloadedChunksArray);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            listener.onDownloadReady(download);
                        }
                    });
                    // Quitting here does not affect the posted callback, which runs on the main
                    // looper.
                    quitWorker();
                } catch (final Exception e) {
                    reportError(e);
                } catch (Throwable e) {
                    reportError(new RuntimeException("Unable to initialize SDK!", e));
                } finally {
                    closeSource(ds);
                }

                break;
            }
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    private void quitWorker() {
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    private static void closeSource(DataSource dataSource) {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Posts the error to the main thread and quits an owned worker thread, the same as the success
     * path does.
     */
    private void reportError(Exception e) {
        // We're on a worker thread
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                listener.onError(e);
            }
        });
        quitWorker();
    }
}
