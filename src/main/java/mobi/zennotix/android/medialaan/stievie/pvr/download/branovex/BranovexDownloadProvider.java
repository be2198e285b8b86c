/*
 * Implements the app's DownloadManager on top of the Branovex DownloadService, which the
 * constructor binds to. The binder field is filled asynchronously when the service connects and
 * cleared when it disconnects. Each Observable-returning operation starts from
 * getServiceObservable, which retries until a binder is there, and then works through the service
 * or its download handler. startDownload builds an intent bundle and picks a downloader for the
 * guessed content type. On success it adjusts track selection, saves the download and asks the
 * handler to start it. The cancel, pause and resume calls read the binder field directly and only
 * log failures. Every result is wrapped through getOrCreateDownload, so one wrapper serves each
 * id.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.branovex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.network.HeaderedDataSourceFactory;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.sdk.downloader.BaseIntentAction;
import com.branovex.sdk.downloader.DashDownloadTask;
import com.branovex.sdk.downloader.DownloadBinder;
import com.branovex.sdk.downloader.DownloadChunk;
import com.branovex.sdk.downloader.DownloadService;
import com.branovex.sdk.downloader.DownloadTask;
import com.branovex.sdk.downloader.IntentDownloadAction;

import rx.Observable;
import rx.functions.Func0;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mobi.zennotix.android.common.rx.retry.RetryPolicy;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadRequest;
import mobi.zennotix.android.medialaan.stievie.ui.playback.DrmLicenseConfig;

/**
 * Keeps one BranovexDownload per id in downloads, so repeated lookups share one object and its
 * cached status.
 */
public final class BranovexDownloadProvider implements DownloadManager {
    private static final String TAG = "BranovexDownloadprovider";

    private final Context appContext;
    private final UserRepository userRepository;
    /**
     * Wrappers by download id. Entries are added only by getOrCreateDownload and removed only by
     * resumeDownload.
     */
    private final Map<String, Download> downloads;
    /**
     * Null until onServiceConnected delivers a DownloadBinder, and null again after
     * onServiceDisconnected.
     */
    DownloadBinder binder;

    public BranovexDownloadProvider(Context ctx, UserRepository userRepository) {
        Logger.verbose(TAG, "creating " + TAG);
        this.appContext = ctx.getApplicationContext();
        this.userRepository = userRepository;
        this.downloads = new HashMap<>();

        // init download service
        Logger.verbose(TAG, "init download service");
        // bindService returns at once and binder is set later on the main thread. Methods called
        // right after construction can therefore find it null, which getServiceObservable covers
        // by retrying.
        ctx.bindService(
                new Intent(ctx, DownloadService.class),
                new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        // Any other IBinder type is ignored and leaves binder unchanged.
                        if (iBinder instanceof DownloadBinder) {
                            Logger.verbose(TAG, "onServiceConnected");
                            binder = (DownloadBinder) iBinder;
                        }
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName componentName) {
                        Logger.verbose(TAG, "onServiceDisconnected");
                        binder = null;
                    }
                },
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public Observable<Download> startDownload(final DownloadRequest request, final File savingDir) {
        // flatMap waits for a binder from getServiceObservable, then runs the start sequence once
        // with it.
        return getServiceObservable()
                .flatMap(bind -> startDownloadObservable(request, savingDir, bind));
    }

    /**
     * Does nothing until subscribed. It then emits one wrapper and completes after the SDK reports
     * success, or it errors. The request's title is passed as INTENT_URL, and a non-empty channel
     * means a DRM configuration is required.
     */
    private Observable startDownloadObservable(DownloadRequest request, File savingDir, DownloadBinder bind) {
        return Observable.create(
                subscriber -> {
                    Logger.verbose(TAG, "start download with episodeId: " + request.getDownloadId() + ", " + request.getTitle() + ", " + savingDir.getAbsolutePath());
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onStart();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_DOWNLOAD_ID", request.getDownloadId());
                    bundle.putString("INTENT_URL", request.getTitle());
                    bundle.putString("INTENT_DOWNLOAD_FOLDER", savingDir.getAbsolutePath());

                    // in case of a DRM protected stream we only add the optional bundle extras when user object is not null
                    if (!TextUtils.isEmpty(request.getChannel())) {
                        // Without a user no DRM configuration can be built, so the observable
                        // errors and no download action is created.
                        if (userRepository.getUser() == null) {
                            Logger.verbose(TAG, "user object is null, abort");
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new IllegalArgumentException("user object is null, can't create DRM configuration"));
                            }
                            return;
                        } else {
                            userRepository.getUser();
                            userRepository.getToken();
                            // The license config is built for the request's channel, and its
                            // contentId is set to the download id before build.
                            DrmLicenseConfig downloadIntentBuilder = new DrmLicenseConfig(userRepository, request.getChannel());
                            downloadIntentBuilder.config.contentId = request.getDownloadId();
                            bundle.putParcelable("INTENT_DRM_CONFIGURATION", downloadIntentBuilder.config.build());
                        }
                    }

                    // Used by the action's callback below. All post-download steps run inside its
                    // try, so any exception in them becomes onError.
                    final BaseIntentAction.Callback downloadCallback = new BaseIntentAction.Callback() {
                        @Override
                        public final void onSuccess(com.branovex.sdk.downloader.Download branovexDownload) {
                            // Video track 0 is always selected, and audio track 0 only when the
                            // SDK found audio tracks.
                            branovexDownload.setVideoTrackIndex(0);
                            if (branovexDownload.audioTracks != null) {
                                branovexDownload.setAudioTrackIndexes(new int[]{0});
                            }
                            try {
                                // Read from the binder field at callback time, not from the bind
                                // argument. If the service has disconnected by then, the
                                // dereference below throws and the catch reports onError.
                                DownloadBinder manager = binder;

                                BaseTrack[] subtitleTracks = branovexDownload.getSelectedTextTracks();
                                if (subtitleTracks != null && subtitleTracks.length > 0) {
                                    List<DownloadChunk> additionalChunks = new LinkedList<>();
                                    for (BaseTrack subtitleTrack : subtitleTracks) {
                                        TrackInfo subtitleInfo = (TrackInfo) subtitleTrack;
                                        // Only subtitle tracks with selected set become extra type 2
                                        // chunks, stored as files under the download's localBaseFolder.
                                        if (subtitleInfo.selected) {
                                            // Each chunk takes its URL from the track's role, its
                                            // trackIndex from groupIndex and its retryCount from
                                            // nextSequence. Its local path is then built from the
                                            // chunk itself.
                                            DownloadChunk chunk = new DownloadChunk(Uri.parse(subtitleInfo.role), 2, 2, -1L, -1L, 0L, -1L);
                                            chunk.trackIndex = subtitleInfo.groupIndex;
                                            chunk.retryCount = branovexDownload.nextSequence();
                                            chunk.localPath = DownloadChunk.buildLocalFile(chunk, branovexDownload.localBaseFolder.getAbsolutePath(), "").getAbsolutePath();
                                            additionalChunks.add(chunk);
                                        }
                                    }
                                    if (additionalChunks.size() > 0) {
                                        DownloadChunk[] addChunks = new DownloadChunk[additionalChunks.size()];
                                        additionalChunks.toArray(addChunks);
                                        branovexDownload.addChunks(addChunks);
                                    }

                                }
                                // Order here: the download is saved, the service is started, then
                                // message 1 carrying the id is posted to the handler.
                                manager.service.saveDownload(branovexDownload);
                                DownloadService service = manager.service;
                                String downloadId = branovexDownload.downloadId;
                                service.ensureStarted();
                                // When service.downloadManager is null no start message is sent, yet success is
                                // still reported below.
                                if (service.downloadManager != null) {
                                    Message msg = service.downloadManager.handler.obtainMessage(1);
                                    msg.obj = downloadId;
                                    msg.sendToTarget();
                                }
                                if (!subscriber.isUnsubscribed()) {
                                    Logger.verbose(TAG, "start download success");
                                    // Wrapped under the request's id. If a wrapper for that id
                                    // already exists it is returned and this SDK object is not
                                    // used by it.
                                    Download download = getOrCreateDownload(request.getDownloadId(), branovexDownload);
                                    subscriber.onNext(download);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception e) {
                                Logger.verbose(TAG, "start download failed");
                                if (!subscriber.isUnsubscribed()) {
                                    Logger.errorWithThrowable(TAG, e.getMessage(), e);
                                    subscriber.onError(e);
                                }

                            }
                        }

                        @Override
                        public final void onError(Exception e) {
                            Logger.verbose(TAG, "start download failed");
                            if (!subscriber.isUnsubscribed()) {
                                Logger.errorWithThrowable(TAG, e.getMessage(), e);
                                subscriber.onError(e);
                            }
                        }
                    };

                    // Nothing above puts INTENT_CONTENT_TYPE, so this is -1 here and the type is
                    // always guessed from the INTENT_URL value.
                    int contentType = bundle.getInt("INTENT_CONTENT_TYPE", -1);
                    if (contentType == -1) {
                        String url = bundle.getString("INTENT_URL");
                        if (url != null) {
                            contentType = PlayerConfig.guessFormat(url);
                        }
                    }

                    final DrmConfiguration drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");

                    // None of the filter keys read here are put in the bundle above, so the
                    // PlayerSDK defaults apply: hdContentFilter, surfaceSize and bufferMode.
                    boolean filterHD = !com.branovex.android.drm.HdContentFilter.isHdAllowed(
                            bundle.getInt("INTENT_HD_CONTENT_FILTER", PlayerSDK.hdContentFilter),
                            drmConfiguration);
                    Point maxDownloadSize = bundle.getParcelable("INTENT_VIDEO_SIZE_FILTER");
                    if (maxDownloadSize == null) {
                        maxDownloadSize = PlayerSDK.surfaceSize;
                    }
                    int encoderMode = bundle.getInt("INTENT_VIDEO_CODEC_FILTER", PlayerSDK.bufferMode);
                    BaseIntentAction action;
                    // Content types 0, 3 and 2 select a downloader. Any other guessed type ends in
                    // onError through downloadCallback.
                    switch (contentType) {
                        case 0: {
                            action = new DashDownloadTask(bundle, filterHD, encoderMode, maxDownloadSize);
                            break;
                        }
                        case 3: {
                            action = new IntentDownloadAction(bundle, filterHD);
                            break;
                        }
                        case 2: {
                            action = new DownloadTask(bundle, filterHD, encoderMode, maxDownloadSize);
                            break;
                        }
                        default:
                            action = null;
                            break;
                    }

                    if (action == null) {
                        downloadCallback.onError(new Exception("No valid downloader found"));
                        return;
                    }
                    DownloadService service = bind.service;
                    // Uses the service's own networkClient when set, otherwise a new one built from the
                    // service's application context.
                    action.start(appContext, service.networkClient == null ? new HeaderedDataSourceFactory(service.getApplicationContext()) : service.networkClient,
                            new BaseIntentAction.Callback() {
                                @Override
                                public void onSuccess(com.branovex.sdk.downloader.Download download) {
                                    downloadCallback.onSuccess(download);
                                }

                                @Override
                                public void onError(Exception exception) {
                                    downloadCallback.onError(exception);
                                }
                            });
                });
    }

    /**
     * Asks the service's download manager for requestPause(id, true, 4) after ensureStarted. A
     * null binder or any other exception is caught and only logged, so a call made before the
     * service connects has no effect.
     */
    @Override
    public void cancelDownload(String downloadId) {
        Logger.verbose(TAG, "pause download " + downloadId);
        try {
            DownloadService service = binder.service;
            service.ensureStarted();
            if (service.downloadManager != null) {
                service.downloadManager.requestPause(downloadId, true, 4);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /**
     * Posts message 3 with the id to the service handler after ensureStarted. As in
     * cancelDownload, failures, including a missing binder, are only logged.
     */
    @Override
    public void pauseDownload(String downloadId) {
        Logger.verbose(TAG, "resume download " + downloadId);
        try {
            DownloadService service = binder.service;
            service.ensureStarted();
            if (service.downloadManager != null) {
                Message msg = service.downloadManager.handler.obtainMessage(3);
                msg.obj = downloadId;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /**
     * Drops the cached wrapper, so a later lookup creates a new BranovexDownload with an empty
     * cachedState.
     */
    @Override
    public void resumeDownload(String downloadId) {
        Logger.verbose(TAG, "delete download " + downloadId);
        try {
            // This one skips ensureStarted, so with no downloadManager yet no message is sent,
            // though the cache entry is still removed. A null binder throws here and skips the
            // removal.
            DownloadService service = binder.service;
            if (service.downloadManager != null) {
                Message msg = service.downloadManager.handler.obtainMessage(2);
                msg.obj = downloadId;
                msg.sendToTarget();
            }
            downloads.remove(downloadId);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        }
    }

    @Override
    public Observable<Download> getDownload(String downloadId) {
        Logger.verbose(TAG, "find download by id: " + downloadId);
        return getServiceObservable()
                .map(b->findDownload(downloadId, b));
    }

    private Download findDownload(String downloadId, DownloadBinder bind) {
        com.branovex.sdk.downloader.Download download = bind.getDownload(downloadId);
        // An unknown id makes the getDownload observable error with IllegalArgumentException
        // instead of emitting.
        if (download == null) {
            throw new IllegalArgumentException("couldn't find a download with the given downloadId (" + downloadId + ")");
        }
        return getOrCreateDownload(downloadId, download);
    }

    @Override
    public Observable<List<Download>> getDownloads() {
        Logger.verbose(TAG, "get pending downloads");
        // Entries with state 1 come first, then state 0. Each list comes from its own fetch of the
        // service, and concat runs them in turn. collect merges them into one list, emitted once
        // both finish.
        Observable<List<Download>> loadingDownloads = getDownloadsByStatus(1);
        Observable<List<Download>> queuedDownloads = getDownloadsByStatus(0);

        return Observable.concat(loadingDownloads, queuedDownloads)
                .collect((Func0<List<Download>>) ArrayList::new, List::addAll);
    }

    @Override
    public Observable<List<Download>> getCompletedDownloads() {
        Logger.verbose(TAG, "get idle downloads");
        return getDownloadsByStatus(4);
    }

    @Override
    public Observable<List<Download>> getActiveDownloads() {
        Logger.verbose(TAG, "get failed downloads");
        return getDownloadsByStatus(2);
    }

    @Override
    public Observable<List<Download>> getFailedDownloads() {
        Logger.verbose(TAG, "get finished downloads");
        return getDownloadsByStatus(3);
    }

    /**
     * Fetch a list of {@link Download Downloads} whose Branovex state equals the given status
     */
    private Observable<List<Download>> getDownloadsByStatus(final int status) {
        return getDownloadList()
                .map(downloads -> filterDownloads(status, downloads));
    }

    /**
     * Keeps the service's order. Each match goes through getOrCreateDownload, so listing also
     * fills the cache.
     */
    private List filterDownloads(int status, List<com.branovex.sdk.downloader.Download> downloads) {
        List<Download> result = new ArrayList<>();
        for (com.branovex.sdk.downloader.Download download : downloads) {
            if (download.state == status) {
                result.add(getOrCreateDownload(download.downloadId, download));
            }
        }

        return result;
    }

    private Observable<List<com.branovex.sdk.downloader.Download>> getDownloadList() {
        return getServiceObservable()
                .flatMap(BranovexDownloadProvider::fetchDownloads);
    }

    /**
     * Only an IOException from getDownloads becomes an error here. Otherwise the whole list is
     * emitted once and the stream completes.
     */
    private static Observable fetchDownloads(DownloadBinder bind) {
        try {
            List<com.branovex.sdk.downloader.Download> downloads = bind.service.getDownloads();
            return Observable.just((Object) downloads);
        } catch (IOException e) {
            return Observable.error(e);
        }
    }

    /**
     * The first Branovex download seen for an id wins. Later calls with another one for that id
     * return the existing wrapper.
     */
    final Download getOrCreateDownload(String downloadId, com.branovex.sdk.downloader.Download download) {
        Download result = downloads.get(downloadId);
        if (result == null) {
            result = new BranovexDownload(appContext, download);
            downloads.put(downloadId, result);
        }

        return result;
    }

    private Observable<DownloadBinder> getServiceObservable() {
        Logger.verbose(TAG, "getDownloadServiceBinder");
        // fromCallable runs requireServiceBinder again on each resubscription made by
        // RetryPolicy(10, 1), so a binder that connects during the retries is picked up.
        return Observable.fromCallable((Callable<DownloadBinder>) this::requireServiceBinder)
                .retryWhen(new RetryPolicy(10, 1));
    }

    /**
     * Throws until onServiceConnected has stored a binder. The field is read fresh on each call.
     */
    private DownloadBinder requireServiceBinder() {
        if(binder == null) {
            throw new IllegalStateException("Not connected to Branovex " + DownloadService.class.getSimpleName() + " yet.");
        }
        Logger.verbose(TAG, "return download service binder");
        return binder;
    }
}
