/*
 * Runs the offline download queue on its own HandlerThread. The request methods post numbered
 * messages, and handleMessage turns them into start, pause or requeue, delete, progress,
 * queue-check and release work. processQueue takes the current download or the next queued one.
 * When a DRM license is missing it first starts a license load and returns; otherwise it feeds
 * chunk loadables to the ChunkLoader until the loader reports no capacity. ChunkLoaderCallback and
 * LicenseCallback react to results by updating the stored slot and notifying the dispatcher, and
 * most of them post another queue check. currentDownloadId, pendingChunkCount and retryScheduled
 * carry a download's progress between these steps.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branovex.logging.Logger;
import com.branovex.utils.UriEncoder;
import com.branovex.android.PlayerSDK;
import com.branovex.android.network.HeaderedDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.LicenseLoader2;
import com.branovex.android.player.PlayerFactory;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.List;

public final class DownloadHandler implements android.os.Handler.Callback {

    /**
     * Bound to the looper of cmdHandlerThread, so every posted request, and the state
     * handleMessage changes, is handled on that one thread in posting order.
     */
    public final Handler handler;
    private final DownloadRepository downloadStore;
    private final DownloadEventHandler dispatcher;
    private final HandlerThread cmdHandlerThread;
    /**
     * The chunk runner. isChunkLoaderAvailable treats isBusy() returning true as room for another
     * loadable, and its loadables are started on the command thread's looper.
     */
    private final ChunkLoader cpuTaskQueue;
    /**
     * Shared by every chunk data source and the license loader. processQueue clears its properties
     * and reapplies the selected download's headers on each pass.
     */
    private HeaderedDataSourceFactory httpDataSourceFactory;
    private final NetworkConfiguration network;
    private final Loader.Callback chunkLoaderCallback = new ChunkLoaderCallback();

    /**
     * Time of the last progress update stored with the save flag set. It is compared against
     * DownloaderPlugin.timeoutMs.
     */
    private long lastProgressUpdate;
    /**
     * Time of the last progress event, so sendProgress fires at most once per 1000 ms.
     */
    private long lastStateSaveTime;

    /**
     * Set by startLoader from the loadable and cleared on completion, pause, delete and failure.
     * findNextDownload prefers this download while it is still in state 0 or 1.
     */
    private volatile String currentDownloadId;
    /**
     * Set while the queue had work, so sendNoPending is sent once per change from work to an empty
     * queue rather than on every empty check.
     */
    private boolean serviceActive;
    /**
     * Number of chunks that are still loading after the last chunk of the current download was
     * dispatched. The download is marked as completed when this reaches 0.
     */
    private int pendingChunkCount;
    /**
     * True once selectNextChunk has run dry while loads were still in flight. Only then does
     * onLoadCompleted count pendingChunkCount down. With 3 loads outstanding the count starts at
     * 3, and the third completion brings it to 0 and marks the download completed.
     */
    private boolean retryScheduled;

    DownloadHandler(Context context, DownloadRepository downloadStore, NetworkConfiguration network, DownloadEventHandler dispatcher) {
        Logger.debug("DownloadHandler", "Created");
        this.downloadStore = downloadStore;
        this.dispatcher = dispatcher;
        httpDataSourceFactory = new HeaderedDataSourceFactory(context);

        // start() has to come before getLooper(), because a HandlerThread that has not been
        // started returns a null looper.
        cmdHandlerThread = new HandlerThread("Download-Handler", 4);
        cmdHandlerThread.start();
        handler = new Handler(cmdHandlerThread.getLooper(), this);

        // The number of chunks loaded in parallel and the thread priority both come from
        // DownloaderPlugin settings.
        cpuTaskQueue = new LoaderTaskQueue("Offline-Downloader", DownloaderPlugin.parallelChunks, DownloaderPlugin.threadPriority);
        this.network = network;
    }

    /**
     * Enqueues the request to check the queue for pending downloads.
     */
    final void requestNextDownload() {
        // Posts rather than calling processQueue directly, so callbacks re-enter the queue logic
        // only after the current message has finished.
        handler.obtainMessage(5).sendToTarget();
    }

    /**
     * Stores the given slot for the download. resume triggers an immediate queue pass, and slot 4
     * is logged as a pause while any other value is logged as a requeue.
     */
    public final void requestPause(String downloadId, boolean resume, int slot) {
        Message message = handler.obtainMessage(4);
        message.obj = downloadId;
        message.arg1 = resume ? 1 : 0;
        message.arg2 = slot;
        message.sendToTarget();
    }

    /**
     * force is carried in arg1 and the byte delta in arg2, and both are read back by case 0 of
     * handleMessage.
     */
    final void requestProgress(String downloadId, int progress, boolean force) {
        Message message = handler.obtainMessage(0);
        message.obj = downloadId;
        message.arg1 = force ? 1 : 0;
        message.arg2 = progress;
        message.sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 5: // next download
                try {
                    processQueue();
                } catch (IOException e) {
                    Logger.warn("DownloadHandler", "Error starting next download: " + e.toString());
                }
                break;
            case 4: // pause or requeue
                final String downloadId = (String) msg.obj;
                final boolean resume = msg.arg1 == 1;
                final int slot = msg.arg2;
                try {
                    Download download = downloadStore.load(downloadId);
                    if (download == null) {
                        Logger.error("DownloadHandler", "Download with ID " + downloadId + " not found! Can not pause download");
                        return true;
                    }

                    // Only downloads in state 0 or 1 are paused or requeued. Downloads in other
                    // states are ignored without an error.
                    if (download.state == 0 || download.state == 1) {
                        // Stops the loader when the paused download is the one loading, so no more
                        // of its chunks are dispatched.
                        if (isCurrentDownload(download)) {
                            clearCurrentDownload();
                        }

                        downloadStore.setSlot(downloadId, slot);
                        Message m = dispatcher.handler.obtainMessage(0);
                        m.obj = downloadId;
                        m.sendToTarget();
                        boolean pausing = slot == 4;
                        Logger.info("DownloadHandler", (pausing ? "Paused" : "Queued") + " download " + downloadId);
                        if (resume) {
                            processQueue();
                        } else {
                            // findNextDownload(false) skips stopped downloads, so no-pending is
                            // reported only when nothing current or queued remains.
                            if (findNextDownload(false) == null) {
                                dispatcher.sendNoPending();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("DownloadHandler", "Error pausing download: " + downloadId + ", " + e.toString());
                    dispatcher.sendError(downloadId, e);
                }
                break;
            case 2: // delete
                final String deleteId = (String) msg.obj;
                try {
                    Download download = downloadStore.load(deleteId);
                    if (download == null) {
                        Logger.error("DownloadHandler", "Download with ID " + deleteId + " not found! Can not delete download");
                        return true;
                    }

                    // Read before clearCurrentDownload can stop the loader, so the queue is
                    // re-checked only if loading was under way when the delete arrived.
                    boolean active = cpuTaskQueue != null && cpuTaskQueue.isRunning();

                    if (isCurrentDownload(download)) {
                        clearCurrentDownload();
                    }

                    // Files are removed before the record. If deletion throws, the record stays
                    // and the catch reports the error.
                    UriEncoder.deleteRecursively(download.localBaseFolder);
                    downloadStore.remove(deleteId);
                    Message m = dispatcher.handler.obtainMessage(3);
                    m.obj = deleteId;
                    m.sendToTarget();
                    Logger.info("DownloadHandler", "Deleted download " + deleteId);
                    if (active) {
                        processQueue();
                    }
                } catch (Exception e) {
                    Logger.warn("DownloadHandler", "Error deleting download: " + deleteId + ", " + e.toString());
                    dispatcher.sendError(deleteId, e);
                }

                break;
            case 0: // progress
                final String progDownloadId = (String) msg.obj;
                final boolean force = msg.arg1 > 0;
                final int relativeProgress = msg.arg2;
                updateProgress(progDownloadId, force, relativeProgress);
                break;
            // Both message codes start a download.
            case 1:
            case 3: // start
                startDownload((String) msg.obj);
                break;
            // Releases the loader and then quits the looper. Looper.quit drops any messages still
            // queued, so requests posted after this are never handled.
            case 7: // release
                cpuTaskQueue.release();
                cmdHandlerThread.quit();
                break;
            default:
                break;
        }
        return true;
    }

    private void startDownload(String downloadId) {
        try {
            Download download = downloadStore.load(downloadId);
            if (download == null) {
                Logger.error("DownloadHandler", "Download with ID " + downloadId + " not found! Can not start download");
                return;
            }

            // Only state 4 (paused) or state 2 (failed) can be restarted. Slot 0 puts the download
            // back where findNextDownload looks for queued work.
            if (download.state != 4 && download.state != 2) {
                Logger.error("DownloadHandler", "Download " + downloadId + " is in state " + download.state + " and can not be started!");
                return;
            }

            downloadStore.setSlot(downloadId, 0);

            if (DownloaderPlugin.enabled) {
                Logger.info("DownloadHandler", "Queued download " + download.downloadId);
            }

            dispatcher.sendStarted(downloadId);
            processQueue();
        } catch (Exception e) {
            Logger.warn("DownloadHandler", "Error starting download: " + downloadId + ", " + e.toString());
            dispatcher.sendError(downloadId, e);
        }
    }

    /**
     * Always adds the delta to the store, and only the save flag varies. For example, with
     * timeoutMs 500, a last update at 1000 and now at 1300, an unforced call passes false; a
     * forced call passes true and moves lastProgressUpdate to 1300.
     */
    private void updateProgress(String progDownloadId, boolean force, int relativeProgress) {
        final long now = System.currentTimeMillis();
        // progress is only saved and sent in a given timeframe
        boolean saveState = now - lastStateSaveTime >= 1000;
        boolean saveProgress;
        // A timeout of 0 turns throttling off, and every update is saved.
        if (DownloaderPlugin.timeoutMs == 0L) {
            saveProgress = true;
        } else {
            saveProgress = force || now - lastProgressUpdate >= DownloaderPlugin.timeoutMs;
            if (saveProgress) {
                lastProgressUpdate = now;
            }
        }

        if (saveState) {
            lastStateSaveTime = now;
        }
        try {
            downloadStore.addProgress(progDownloadId, saveProgress, relativeProgress);
        } catch (IOException e) {
            Logger.debug("DownloadHandler", "Error while storing download state after progress: " + e.getMessage(), e);
        }
        // if the download was already paused or has failed, we don't send an event
        try {
            Download download = downloadStore.load(progDownloadId);
            // Progress is still stored for paused or failed downloads, but no event is sent for
            // them.
            if (download != null && (download.state == 4 || download.state == 2)) {
                return;
            }
        } catch (IOException e) {
            Logger.debug("DownloadHandler", "Unable to access download while checking progress: " + e.getMessage(), e);
        }
        // Depends only on the one-second window and not on force, so forced updates are not sent
        // more often.
        if (saveState) {
            dispatcher.sendProgress(progDownloadId);
        }
    }

    private boolean isChunkLoaderAvailable() {
        return cpuTaskQueue != null && cpuTaskQueue.isBusy();
    }

    private boolean isCurrentDownload(Download download) {
        return currentDownloadId != null && currentDownloadId.equals(download.downloadId);
    }

    /**
     * The id is cleared before stopping, so that the next findNextDownload picks from the stored
     * queue instead of the stopped download.
     */
    private void clearCurrentDownload() {
        currentDownloadId = null;
        if (cpuTaskQueue != null && cpuTaskQueue.isRunning()) {
            cpuTaskQueue.stop();
        }
    }

    private void processQueue() throws IOException {
        if (!isChunkLoaderAvailable()) {
            return;
        }

        Download download = findNextDownload(false);
        // When disk space runs short, a storage event is sent and nothing else changes. The next
        // posted queue check tries again.
        if (download != null && !DiskSpace.hasEnoughSpace(download.localBaseFolder)) {
            dispatcher.sendStorageState(true);
            return;
        }

        if (download == null) {
            if (serviceActive) {
                dispatcher.sendNoPending();
                serviceActive = false;
                Logger.info("DownloadHandler", "No more downloads found in queue, stopping service");
            }
            return;
        } else {
            serviceActive = true;
        }

        // Chunks of the last dispatched download are still loading
        if (pendingChunkCount > 0) {
            return;
        }

        final String taskId = download.downloadId;
        // Slot 1 marks the download as running. findNextDownload checks findById(1) first, so
        // later passes resume the same download.
        downloadStore.setSlot(taskId, 1);

        // clear the request and default properties of the data source factory
        if (this.httpDataSourceFactory.requestProperties != null) {
            this.httpDataSourceFactory.requestProperties.clear();
        }
        if (this.httpDataSourceFactory.defaultProperties != null) {
            this.httpDataSourceFactory.defaultProperties.clear();
        }
        BaseIntentAction.applyBundles(httpDataSourceFactory, download.requestHeaders, download.requestOptions);

        if (download.drmConfiguration != null) {
            boolean hasLicense = download.drmConfiguration != null && download.drmConfiguration.offlineId != null &&
                    PlayerSDK.drmProvider.loadLicense(download.drmConfiguration.offlineId) != null;
            if (!hasLicense) {
                Logger.debug("DownloadHandler", "Fetching license, download id: " + download.downloadId);
                LicenseLoader2.LoaderConfig builder = new LicenseLoader2.LoaderConfig(PlayerSDK.getContext(),
                        download.remoteUrl, download.drmConfiguration, new LicenseCallback(taskId));
                // contentType is taken from the download's errorCode field. A value of -1 makes it
                // guessed from the URL.
                builder.contentType = download.errorCode;
                builder.resumable = download.resumable;
                builder.controller.dataSourceFactory.set(httpDataSourceFactory);
                // These checks throw before any license loader exists, so a download with an
                // incomplete DRM configuration never starts loading.
                if (builder.name == null) {
                    throw new NullPointerException("No URL to content specified");
                }
                if (builder.drmConfiguration == null) {
                    throw new NullPointerException("No DRM configuration specified");
                }
                if (builder.drmConfiguration.offlineId == null) {
                    throw new IllegalArgumentException("No offline ID specified in DRM configuration");
                }
                if (builder.contentType == -1) {
                    builder.contentType = PlayerConfig.guessFormat(builder.name);
                }
                PlayerFactory plugin = LicenseLoader2.findProvider(builder.contentType);
                if (plugin == null) {
                    throw new IllegalArgumentException("No plugin found for " + builder.drmConfiguration + " and " + builder.name);
                }
                LicenseLoader2 licenseLoader = new LicenseLoader2(plugin, builder.controller, builder.name,
                        builder.resumable, builder.drmConfiguration, builder.listener);
                try {
                    licenseLoader.provider.createTracks(licenseLoader.playerController, licenseLoader.drmConfiguration);
                } catch (PlayerException e) {
                    Logger.warn("DrmLicenseLoader", "Error while creating renderers: " + e.getMessage());
                }
                // Starts the license fetch asynchronously and returns without dispatching chunks.
                // The download stays in slot 1, and LicenseCallback.onSuccess posts a queue check
                // that finds the stored license and moves on to chunks.
                licenseLoader.handler.obtainMessage(1).sendToTarget();
                return;
            }
        }

        // Keeps starting chunks until the loader has no capacity left. Each completion posts a
        // queue check that refills the freed place.
        while (isChunkLoaderAvailable()) {
            DownloadChunk chunk = null;
            try {
                chunk = download.selectNextChunk(httpDataSourceFactory);
                if (chunk == null) {
                    // The value is treated as the number of chunks still loading. If it returns 2,
                    // the pass records 2 pending and waits. If it returns 0, the download is
                    // completed at once.
                    int loadingChunkCount = cpuTaskQueue.getRetryDelay();
                    if (loadingChunkCount > 0) {
                        pendingChunkCount = loadingChunkCount;
                        retryScheduled = true;
                        return;
                    }
                    downloadStore.setSlot(taskId, 3);
                    dispatcher.sendCompleted(taskId);

                    // Nothing more to dispatch for this download
                    currentDownloadId = null;
                    // No more chunks to download
                    requestNextDownload();
                    return;
                }

                chunk.loading = true;
                Loader.Loadable loadable = new ChunkLoadable(httpDataSourceFactory.createDataSource(), download, chunk, this);
                if (DownloaderPlugin.enabled) {
                    Logger.debug("DownloadHandler", "Chunk download queued: " + loadable);
                }
                startLoader(loadable);
            } catch (Exception e) {
                Logger.debug("DownloadHandler", "Error while searching for next dynamic chunk: " + e.getMessage(), e);
                retryScheduled = false;
                pendingChunkCount = 0;
                downloadStore.setSlot(taskId, 2);
                clearCurrentDownload();
                dispatcher.sendError(taskId, e);
                requestNextDownload();
                return;
            }
        }
    }

    private void startLoader(Loader.Loadable loadable) {
        // When isBusy() reports false, the loader is stopped before the new loadable starts.
        if (!cpuTaskQueue.isBusy()) {
            cpuTaskQueue.stop();
        }
        currentDownloadId = ((ChunkLoadable) loadable).downloadId;
        // Each loadable gets a fresh retry counter from the segment retry configuration, and its
        // results arrive at chunkLoaderCallback.
        cpuTaskQueue.start(cmdHandlerThread.getLooper(), loadable, chunkLoaderCallback, network.segmentsRetryConfiguration.createRetryCounter());
    }

    /**
     * Looks in this order: the current download if it is still in state 0 or 1, then a stored
     * download in state 1, then one in state 0. State 4 is considered only when returnStopped is
     * true.
     */
    final Download findNextDownload(boolean returnStopped) throws IOException {
        Download currentDownload = null;
        if (currentDownloadId != null) {
            currentDownload = downloadStore.load(currentDownloadId);
            Assertions.checkNotNull(currentDownload);
            if (currentDownload != null && currentDownload.state != 1 && currentDownload.state != 0) {
                currentDownload = null;
            }
        }

        // Attempt to find the next download
        Download download = currentDownload;
        if (download == null) {
            download = downloadStore.findById(1);
        }
        if (download == null) {
            download = downloadStore.findById(0);
        }
        if (download == null && returnStopped) {
            download = downloadStore.findById(4);
        }
        return download;
    }

    final class ChunkLoaderCallback implements Loader.Callback {
        private ChunkLoaderCallback() {
        }

        @Override
        public final void onLoadCanceled(Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released, RetryCounter retryCounter) {
            ChunkLoadable chunkLoadable = (ChunkLoadable) loadable;
            if (DownloaderPlugin.enabled) {
                Logger.info("DownloadHandler", "Chunk download canceled: " + chunkLoadable);
            }

            if (chunkLoadable.chunk.track != null) {
                chunkLoadable.chunk.track.onChunkFinished(chunkLoadable.chunk);
            }

            try {
                Download download = downloadStore.load(chunkLoadable.downloadId);
                if (download != null) {
                    // if download is failed, leave it, otherwise mark it as paused
                    if (download.state != 2) {
                        downloadStore.setSlot(chunkLoadable.downloadId, 4);
                    }
                }

                retryScheduled = false;
                pendingChunkCount = 0;
                clearCurrentDownload();
            } catch (IOException e) {
                Logger.debug("DownloadHandler", "Error while saving download state: " + e.getMessage(), e);
            }

            requestNextDownload();
        }

        @Override
        public final void onLoadCompleted(Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, RetryCounter retryCounter) {
            ChunkLoadable chunkLoadable = (ChunkLoadable) loadable;

            if (DownloaderPlugin.enabled) {
                Logger.info("DownloadHandler", "Chunk download complete: " + chunkLoadable);
            }

            // Sets the track's lastChunkTime to the earliest start among the active loadables of
            // the same chunk type. For example, if the finished chunk starts at 10 s and active
            // ones start at 6 s and 14 s, the result is 6 s.
            if (chunkLoadable.chunk.track != null) {
                // Find the earliest chunk of the same type that is still being loaded
                DownloadChunk oldestChunk = chunkLoadable.chunk;
                List<Loader.Loadable> activeChunks = cpuTaskQueue.getLoadables();
                for (Loader.Loadable activeLoadable : activeChunks) {
                    ChunkLoadable activeChunk = (ChunkLoadable) activeLoadable;
                    if (oldestChunk.chunkType == activeChunk.chunk.chunkType) {
                        if (oldestChunk.startTimeUs > activeChunk.chunk.startTimeUs) {
                            oldestChunk = activeChunk.chunk;
                        }
                    }
                }
                TrackDownloader track = chunkLoadable.chunk.track;
                // The track is locked so the time and count update together. activeCount never
                // goes below 0.
                synchronized (track) {
                    track.lastChunkTime = Math.min(chunkLoadable.chunk.startTimeUs, oldestChunk.startTimeUs);
                    if (track.activeCount > 0) track.activeCount--;
                }
            }

            // Persistent and cached chunks add no progress. Other chunks report their bytes with
            // force set, which makes the store save the update.
            if (!chunkLoadable.chunk.persistent && !chunkLoadable.chunk.cached) {
                updateProgress(chunkLoadable.downloadId, true, (int) chunkLoadable.chunk.downloadedBytes);
            }
            try {
                // we update the chunk state
                DownloadRepository store = downloadStore;
                String chunkDownloadId = chunkLoadable.downloadId;
                // The chunk's retryCount value is used as the index into the chunks array. The
                // index is bounds-checked before both the cached and the stored arrays are
                // written.
                int index = chunkLoadable.chunk.retryCount;
                // The write lock covers both the cached Download update and the persist, so other
                // store writers cannot interleave. It is released in finally even when an
                // IOException is thrown.
                store.writeLock.lock();
                try {
                    Download cached = store.downloads.get(chunkDownloadId);
                    StoredModels.DownloadRecord record;
                    if (cached != null) {
                        if (index >= 0 && cached.chunks != null && index < cached.chunks.length) {
                            cached.chunks[index].loaded = true;
                        }
                        record = RecordMapper.toStoredTask(cached);
                    } else {
                        record = store.readRecord(chunkDownloadId);
                    }
                    if (record != null) {
                        if (index >= 0 && index < record.chunks.length) {
                            record.chunks[index].loaded = true;
                        }
                        store.persistRecord(record, false);
                    }
                } finally {
                    store.writeLock.unlock();
                }
            } catch (IOException e) {
                Logger.debug("DownloadHandler", "Error while saving download state: " + e.getMessage(), e);
            }
            try {
                final Download download = downloadStore.load(chunkLoadable.downloadId);
                // Counts down only after processQueue has found no more chunks to dispatch. The
                // completion that brings the count to 0 marks the download completed and clears
                // the current id.
                if (download != null && retryScheduled) {
                    pendingChunkCount--;
                    if (pendingChunkCount == 0) {
                        // All remaining chunks of the download have been loaded
                        retryScheduled = false;
                        downloadStore.setSlot(download.downloadId, 3);
                        dispatcher.sendCompleted(download.downloadId);
                        currentDownloadId = null;
                    }
                }
            } catch (IOException e) {
                Logger.debug("DownloadHandler", "Unable to get download from storage!", e);
            }
            requestNextDownload();
        }

        @Override
        public final Loader.LoadErrorAction onLoadError(Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, RetryCounter retryCounter) {
            final ChunkLoadable chunkLoadable = (ChunkLoadable) loadable;

            if (chunkLoadable.chunk.track != null) {
                chunkLoadable.chunk.track.onChunkFinished(chunkLoadable.chunk);
            }

            try {
                Download download = downloadStore.load(chunkLoadable.downloadId);
                // A full disk saves the download and stops the loader, but does not fail the
                // download or send an error. The next queue pass's disk check sends the storage
                // event.
                if (DiskSpace.isOutOfSpace(error)) {
                    Logger.warn("DownloadHandler", "Chunk download aborted due to low disk space!");
                    if (download != null) {
                        // we store the current state of the download
                        downloadStore.save(download);
                    }

                    // Reset this since we have not completed it
                    clearCurrentDownload();
                } else {
                    Logger.debug("DownloadHandler", "Chunk download error: " + chunkLoadable + ": " + error.getMessage(), error);
                    // While attempts remain, RETRY returns early, leaving the download state and
                    // pending tracking untouched.
                    if (retryCounter.hasMoreAttempts()) {
                        Logger.debug("DownloadHandler", "Current attempt: " + retryCounter.getCurrentAttempt() + ", max attempts: " + retryCounter.maxAttempts);
                        return Loader.RETRY;
                    }

                    downloadStore.setSlot(chunkLoadable.downloadId, 2);
                    // Reset this since we have not completed it
                    clearCurrentDownload();
                    dispatcher.sendError(chunkLoadable.downloadId, error);
                }
            } catch (IOException e) {
                Logger.debug("DownloadHandler", "Error while saving download state: " + e.getMessage(), e);
            }
            // after an error the pending chunk tracking is reset
            retryScheduled = false;
            pendingChunkCount = 0;

            // Check the queue for the next download
            requestNextDownload();
            return Loader.DONT_RETRY;
        }
    }

    /**
     * Receives the result of the license fetch started by processQueue for the download id it was
     * created with.
     */
    final class LicenseCallback implements LicenseLoader2.LicenseListener {
        private String downloadId;

        LicenseCallback(String downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public final void onError(PlayerException e) {
            Logger.debug("DownloadHandler", "Error while fetching license: " + e.getMessage(), e);
            try {
                retryScheduled = false;
                pendingChunkCount = 0;
                downloadStore.setSlot(downloadId, 2);
                clearCurrentDownload();
                dispatcher.sendError(this.downloadId, e);
            } catch (IOException ex) {
                Logger.debug("DownloadHandler", "Error while retrieving download by state: " + ex.getMessage(), ex);
            }
            requestNextDownload();
        }

        @Override
        public final void onSuccess() {
            Logger.debug("DownloadHandler", "License loaded");
            requestNextDownload();
        }

        @Override
        public final void onRemoved() {
            Logger.debug("DownloadHandler", "License removed");
        }
    }
}
