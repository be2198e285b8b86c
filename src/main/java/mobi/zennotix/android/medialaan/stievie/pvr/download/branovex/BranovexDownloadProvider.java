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
import com.branovex.sdk.downloader.DownloadService;
import com.branovex.sdk.downloader.f;
import com.branovex.sdk.downloader.g;
import com.branovex.sdk.downloader.l;
import com.branovex.sdk.downloader.n;
import com.branovex.sdk.downloader.q;
import com.branovex.sdk.downloader.u;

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
import mobi.zennotix.android.medialaan.stievie.util.drm.BranovexDownloadIntentBuilder;

/**
 * Keeps one BranovexDownload per id in downloads, so repeated lookups share one object and its
 * cached status.
 */
public final class BranovexDownloadProvider implements DownloadManager {
    private static final String TAG = "BranovexDownloadprovider";

    private final Context appContext;
    private final UserRepository userRepository;
    private final Map<String, Download> downloads;
    /**
     * Null until the service connects and again after it disconnects.
     */
    l binder;

    public BranovexDownloadProvider(Context ctx, UserRepository userRepository) {
        Logger.verbose(TAG, "creating " + TAG);
        this.appContext = ctx.getApplicationContext();
        this.userRepository = userRepository;
        this.downloads = new HashMap<>();

        // init download service
        Logger.verbose(TAG, "init download service");
        // Binding is asynchronous. Calls made right after construction wait through the retry in
        // getServiceObservable.
        ctx.bindService(
                new Intent(ctx, DownloadService.class),
                new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        // Binders of any other type are ignored, leaving binder null.
                        if (iBinder instanceof l) {
                            Logger.verbose(TAG, "onServiceConnected");
                            binder = (l) iBinder;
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
        return getServiceObservable()
                .c(bind -> startDownloadObservable(request, savingDir, bind));
    }

    /**
     * Emits one Download and completes, or emits one error. Nothing is sent to an unsubscribed
     * subscriber.
     */
    private Observable startDownloadObservable(DownloadRequest request, File savingDir, l bind) {
        return Observable.a(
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
                        if (userRepository.getUser() == null) {
                            Logger.verbose(TAG, "user object is null, abort");
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new IllegalArgumentException("user object is null, can't create DRM configuration"));
                            }
                            return;
                        } else {
                            userRepository.getUser();
                            userRepository.getToken();
                            BranovexDownloadIntentBuilder downloadIntentBuilder = new BranovexDownloadIntentBuilder(userRepository, request.getChannel());
                            // The DRM content id is the download id.
                            downloadIntentBuilder.drmConfigurationBuilder.contentId = request.getDownloadId();
                            bundle.putParcelable("INTENT_DRM_CONFIGURATION", downloadIntentBuilder.drmConfigurationBuilder.build());
                        }
                    }

                    final Context ctx = appContext;

                    final n.a_2 downloadCallback = new n.a_2() {
                        @Override
                        public final void a(f branovexDownload) {
                            branovexDownload.a(0);
                            if (branovexDownload.e != null) {
                                branovexDownload.a(new int[]{0});
                            }
                            try {
                                // Reads the field, not the bind argument. If the service
                                // disconnected meanwhile this is null, and the resulting exception
                                // goes to onError.
                                l manager = binder;

                                com.branovex.android.player.models.d_2[] subtitleTracks = branovexDownload.f();
                                if (subtitleTracks != null && subtitleTracks.length > 0) {
                                    List<g> additionalChunks = new LinkedList<>();
                                    for (com.branovex.android.player.models.d_2 subtitleTrack : subtitleTracks) {
                                        com.branovex.android.player.models.c_2 subTi = (com.branovex.android.player.models.c_2) subtitleTrack;
                                        // Only subtitle tracks with f set become extra type 2
                                        // chunks, stored as files under the download folder c.
                                        if (subTi.f) {
                                            g add = new g(Uri.parse(subTi.e_3), 2, 2, -1L, -1L, 0L, -1L);
                                            add.k = subTi.k;
                                            add.j = branovexDownload.d();
                                            add.i = g.a(add, branovexDownload.c.getAbsolutePath(), "").getAbsolutePath();
                                            additionalChunks.add(add);
                                        }
                                    }
                                    if (additionalChunks.size() > 0) {
                                        g[] addChunks = new g[additionalChunks.size()];
                                        additionalChunks.toArray(addChunks);
                                        branovexDownload.b(addChunks);
                                    }

                                }
                                // The message carries only the id, so the download is added to the
                                // service before the message is sent.
                                manager.a.a(branovexDownload);
                                DownloadService service = manager.a;
                                String downloadId = branovexDownload.a;
                                service.b();
                                // When service.a is null no start message is sent, yet success is
                                // still reported below.
                                if (service.a != null) {
                                    Message msg = service.a.a.obtainMessage(1);
                                    msg.obj = downloadId;
                                    msg.sendToTarget();
                                }
                                if (!subscriber.isUnsubscribed()) {
                                    Logger.verbose(TAG, "start download success");
                                    // Cached under the request's id.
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
                        public final void a(Exception e) {
                            Logger.verbose(TAG, "start download failed");
                            if (!subscriber.isUnsubscribed()) {
                                Logger.errorWithThrowable(TAG, e.getMessage(), e);
                                subscriber.onError(e);
                            }
                        }
                    };

                    // This bundle never sets INTENT_CONTENT_TYPE, so the type always comes from
                    // the URL. A null URL leaves -1.
                    int contentType = bundle.getInt("INTENT_CONTENT_TYPE", -1);
                    if (contentType == -1) {
                        String url = bundle.getString("INTENT_URL");
                        if (url != null) {
                            contentType = PlayerConfig.a(url);
                        }
                    }

                    final DrmConfiguration drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");

                    // The bundle sets none of these filter keys, so the PlayerSDK defaults apply.
                    boolean filterHD = !com.branovex.android.c.a_2.a(
                            bundle.getInt("INTENT_HD_CONTENT_FILTER", PlayerSDK.e),
                            drmConfiguration);
                    Point maxDownloadSize = bundle.getParcelable("INTENT_VIDEO_SIZE_FILTER");
                    if (maxDownloadSize == null) {
                        maxDownloadSize = PlayerSDK.g;
                    }
                    int encoderMode = bundle.getInt("INTENT_VIDEO_CODEC_FILTER", PlayerSDK.f_3);
                    n action;
                    // Only types 0, 2 and 3 have a downloader. Any other value, including -1, ends
                    // in onError with "No valid downloader found".
                    switch (contentType) {
                        case 0: {
                            action = new com.branovex.sdk.downloader.c_2(bundle, filterHD, encoderMode, maxDownloadSize);
                            break;
                        }
                        case 3: {
                            action = new q(bundle, filterHD);
                            break;
                        }
                        case 2: {
                            action = new u(bundle, filterHD, encoderMode, maxDownloadSize);
                            break;
                        }
                        default:
                            action = null;
                            break;
                    }

                    if (action == null) {
                        downloadCallback.a(new Exception("No valid downloader found"));
                        return;
                    }
                    l manager = bind;
                    DownloadService service = manager.a;
                    // Uses the service's own c when set, otherwise a new one built from the
                    // service's application context.
                    action.a(ctx, service.c == null ? new com.branovex.android.network.g(service.getApplicationContext()) : service.c,
                            new n.a_2() {
                                @Override
                                public void a(f download) {
                                    downloadCallback.a(download);
                                }

                                @Override
                                public void a(Exception exception) {
                                    downloadCallback.a(exception);
                                }
                            });
                });
    }

    /**
     * Errors, including a null binder, are logged and swallowed, so the caller is never told of a
     * failure. The cached wrapper stays in downloads.
     */
    @Override
    public void cancelDownload(String downloadId) {
        Logger.verbose(TAG, "pause download " + downloadId);
        try {
            l binder = this.binder;
            DownloadService service = binder.a;
            service.b();
            if (service.a != null) {
                service.a.a(downloadId, true, 4);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /**
     * Failures are only logged.
     */
    @Override
    public void pauseDownload(String downloadId) {
        Logger.verbose(TAG, "resume download " + downloadId);
        try {
            l binder = this.binder;
            DownloadService service = binder.a;
            service.b();
            if (service.a != null) {
                Message msg = service.a.a.obtainMessage(3);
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
            l binder = this.binder;
            DownloadService service = binder.a;
            if (service.a != null) {
                Message msg = service.a.a.obtainMessage(2);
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
                .d(b->findDownload(downloadId, b));
    }

    /**
     * An unknown id throws, which reaches the subscriber as an error.
     */
    private Download findDownload(String downloadId, l bind) {
        f download = bind.a(downloadId);
        if (download == null) {
            throw new IllegalArgumentException("couldn't find a download with the given downloadId (" + downloadId + ")");
        }
        return getOrCreateDownload(downloadId, download);
    }

    @Override
    public Observable<List<Download>> getDownloads() {
        Logger.verbose(TAG, "get pending downloads");
        Observable<List<Download>> observable1 = getDownloadsByStatus(1);
        Observable<List<Download>> observable2 = getDownloadsByStatus(0);

        // Both lists are collected into one ArrayList.
        return Observable.b(observable1, observable2)
                .a((Func0<List<Download>>) ArrayList::new, List::addAll);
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
                .d(downloads -> filterDownloads(status, downloads));
    }

    private List filterDownloads(int status, List<f> downloads) {
        List<Download> result = new ArrayList<>();
        for (f download : downloads) {
            if (download.p == status) {
                result.add(getOrCreateDownload(download.a, download));
            }
        }

        return result;
    }

    private Observable<List<f>> getDownloadList() {
        return getServiceObservable()
                .c(BranovexDownloadProvider::fetchDownloads);
    }

    private static Observable fetchDownloads(l bind) {
        try {
            List<f> downloads = bind.a.a();
            // The cast picks the single-item overload, so the whole list is emitted as one item.
            return Observable.a((Object) downloads);
        } catch (IOException e) {
            // The IOException reaches subscribers as an error instead of being thrown.
            return Observable.a(e);
        }
    }

    /**
     * The first f seen for an id wins. Later calls with another f for that id return the existing
     * wrapper.
     */
    final Download getOrCreateDownload(String downloadId, f download) {
        Download result = downloads.get(downloadId);
        if (result == null) {
            result = new BranovexDownload(appContext, download);
            downloads.put(downloadId, result);
        }

        return result;
    }

    private Observable<l> getServiceObservable() {
        Logger.verbose(TAG, "getDownloadServiceBinder");
        // Retries requireServiceBinder under RetryPolicy while unbound. When retries run out, the
        // IllegalStateException reaches the subscriber.
        return Observable.a((Callable<l>) this::requireServiceBinder)
                .g(new RetryPolicy(10, 1));
    }

    private l requireServiceBinder() {
        if(binder == null) {
            throw new IllegalStateException("Not connected to Branovex " + DownloadService.class.getSimpleName() + " yet.");
        }
        Logger.verbose(TAG, "return download service binder");
        return binder;
    }
}
