/*
 * Runs scheduled recording downloads as jobs. onStartJob either resumes a download the download
 * manager already holds or, when that lookup fails, builds a new one: it fetches the video from
 * the VOD API, stores its offline ads, attaches the video to the recording, and starts a download
 * from one shared DownloadMetadata. The jobs and subscriptions maps, both keyed by download ID,
 * tie each running job to its Rx pipeline, and finishJob removes both entries. Local broadcasts
 * for errors, deletions and completions end the matching job. A reschedule is requested only after
 * an error, a failed pipeline or a stop by the system.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.firebase;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import rx.Observable;
import rx.Subscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.common.rx.retry.RetryPolicy;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.ads.AdsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.application.StievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.OfflineAdStore;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.database.recordings.RecordingRepository;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.providers.OfflineAdsContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.PvrRecordingsContentProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.download.branovex.DownloadSpecImpl;
import mobi.zennotix.android.medialaan.stievie.pvr.download.metadata.DownloadMetadata;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

/**
 * Runs one recording download per download ID. The job and its subscription are kept under that ID
 * until finishJob removes them, and branovex broadcasts end the job.
 */
public class DownloadJobService extends JobService {

    /**
     * Keeps each job's Rx pipeline under its download ID so finishJob and onDestroy can
     * unsubscribe it and stop work for a job that has ended.
     */
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    /**
     * Holds the job that currently owns each download ID. onStartJob uses it to replace an older
     * job with the same ID, and downloadReceiver uses it to ignore broadcasts for IDs that have no
     * running job.
     */
    private final Map<String, JobParameters> jobs = new HashMap<>();

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast's download ID is the key into jobs; a broadcast for an ID with no job
            // is logged and then dropped.
            final String downloadId = intent.getStringExtra("com.branovex.intent.download_id");
            final JobParameters job = jobs.get(downloadId);

            Logger.verbose("DownloadJobService", "Message: " + intent.getAction() + ", download Id: " + downloadId);
            if (job == null) {
                return;
            }

            switch (intent.getAction()) {
                // The download is paused, not cancelled, and the job is finished with reschedule
                // set, so the job dispatcher may run it again later.
                case "com.branovex.downloads.action.error": {
                    final String error = intent.getStringExtra("com.branovex.intent.error");
                    Logger.verbose("DownloadJobService", "Download for episodeId "
                            + getJobExtra(job, "download_id")
                            + " has failed, needs reschedule. Branovex reported this error: "
                            + (TextUtils.isEmpty(error) ? "no-error" : error));
                    sendRecordErrorEvent(getApplicationContext(), downloadId);
                    RecordingDownloadManager.getInstance().pauseDownload(DownloadJobService.this, downloadId);
                    finishJob(job, true);
                    break;
                }
                // A deletion ends the job the same way as a completion, without reschedule, and
                // also passes through the success analytics in onDownloadFinished.
                case "com.branovex.downloads.action.deleted": {
                    onDownloadFinished(job, downloadId);
                    break;
                }
                case "com.branovex.downloads.action.completed": {
                    // enqueueCompleted runs before onDownloadFinished and is the only step that
                    // sets a completion apart from a deletion.
                    RecordingDownloadManager.getInstance().enqueueCompleted();
                    onDownloadFinished(job, downloadId);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose("DownloadJobService", "Created DownloadJobService");

        // Register intent receivers
        Logger.verbose("DownloadJobService", "register intent receivers");
        // Only these three actions in the branovex downloads category reach downloadReceiver. It
        // is unregistered again in onDestroy.
        final IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addCategory("com.branovex.intent.downloads");
        downloadFilter.addAction("com.branovex.downloads.action.error");
        downloadFilter.addAction("com.branovex.downloads.action.deleted");
        downloadFilter.addAction("com.branovex.downloads.action.completed");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, downloadFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("DownloadJobService", "Destroyed DownloadJobService");

        // Once unregistered, downloadReceiver no longer calls finishJob, so the teardown below
        // cannot be interleaved with it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);

        // A failing unsubscribe is logged and the loop carries on with the remaining pipelines.
        for (Map.Entry<String, Subscription> subscription : subscriptions.entrySet()) {
            try {
                subscription.getValue().unsubscribe();
            } catch (Exception e) {
                Logger.errorWithThrowable("DownloadJobService", e.getMessage(), e);
            }
        }
        subscriptions.clear();
    }

    @Override
    public final boolean onStartJob(final JobParameters job) {
        {
            // FirebaseDownloadScheduler stores the ID under "download_id"; a job with a null or
            // empty ID starts no pipeline.
            final String downloadId = getJobExtra(job, "download_id");

            if (!TextUtils.isEmpty(downloadId)) {
                Logger.verbose("DownloadJobService", "onStartJob " + downloadId);
                // A running job with the same download ID is finished first and replaced by this
                // one, and the broadcast receiver then finishes the newer job.
                final JobParameters previousJob = jobs.get(downloadId);
                if (previousJob != null) {
                    finishJob(previousJob, false);
                }
                jobs.put(downloadId, job);

                // Try and find a Download that already exists, otherwise fetch the metadata and start a new one
                Logger.verbose("DownloadJobService", "trying to find download with episodeId: " + downloadId);
                {
                    // findDownload emits an existing download if there is one. Any error it
                    // raises, not only a missing download, switches to the fallback below, whose
                    // steps run in order: watch with retries, lookupAds (which stores the ads and
                    // updates the recording), prepareDownload, and then notifyRecordingChanged.
                    final Subscription subscription = getDownloadManager().findDownload(downloadId)
                            .onErrorResumeNext(throwable -> {
                                Logger.verbose("DownloadJobService", "no existing download found, fetching metadata from API");
                                // One metadata instance per fallback run: createDownload fills
                                // adRequests first, and prepareDownload later sets localPath and
                                // request, so startDownload receives all three.
                                final DownloadMetadata metadata = new DownloadMetadata();
                                return VodApiManager.getInstance().watch(getApplicationContext(), downloadId, true)
                                        .retryWhen(new RetryPolicy(10, 900, false))
                                        .flatMap(videoItem -> lookupAds(downloadId, metadata, videoItem))
                                        .compose(new LogoutAction<Recording>())
                                        .flatMap(recording -> prepareDownload(downloadId, metadata, recording))
                                        .doOnNext(this::notifyRecordingChanged);
                            })
                            .compose(new LogoutAction())
                            .subscribe(new RxLoggingObserver() {
                                @Override
                                public final void onNext(Object o) {
                                    // Both paths emit a Download, and its status alone decides the
                                    // next step; a status that matches no case leaves the job open
                                    // with no action.
                                    final Download download = (Download) o;
                                    final int status = download.getStatus();
                                    switch (status) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 4:
                                        case 5:
                                        case 6: {
                                            Logger.verbose("DownloadJobService", "resuming existing download");
                                            // Resuming leaves the job open; it ends when
                                            // downloadReceiver gets an error, deleted or completed
                                            // broadcast for this ID.
                                            RecordingDownloadManager.getInstance().resumeDownload(DownloadJobService.this, download.getDownloadId());
                                            break;
                                        }
                                        case 7:
                                            Logger.error("DownloadJobService", "download was already deleted, should never occur!");
                                            break;
                                        case 3: {
                                            Logger.verbose("DownloadJobService", "existing download was already finished, so also finishing this job...");
                                            // The job ends without reschedule, and its job and
                                            // subscription entries are removed.
                                            finishJob(job, false);
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public final void onError(Throwable throwable) {
                                    // Reached when any stage fails, including the VOD call once
                                    // its retries are used up. The error event is still subject to
                                    // the two-hour rule in sendRecordErrorEvent, and the job is
                                    // finished with reschedule set.
                                    Logger.error("DownloadJobService", "fetch metadata failed for episodeId: " + downloadId);
                                    super.onError(throwable);
                                    sendRecordErrorEvent(getApplicationContext(), downloadId);
                                    finishJob(job, true);
                                }
                            });
                    // Stored under the same ID as the job so that finishJob can find and
                    // unsubscribe it.
                    subscriptions.put(downloadId, subscription);
                }
            }
            // Returning true tells the dispatcher that work continues in the background; the job
            // stays open until finishJob calls jobFinished.
            return true;
        }
    }

    @Override
    public final boolean onStopJob(JobParameters job) {
        final String downloadId = getJobExtra(job, "download_id");
        if (!TextUtils.isEmpty(downloadId)) {
            Logger.verbose("DownloadJobService", "onStopJob " + downloadId);

            // Pausing keeps the download's data, so a later run can find it again through
            // findDownload.
            RecordingDownloadManager.getInstance().pauseDownload(this, downloadId);
            finishJob(job, true);
            // For the job dispatcher's JobService, true asks for the stopped job to be retried,
            // and false (no ID) asks for no retry.
            return true;
        }

        return false;
    }

    private Observable<Recording> lookupAds(final String downloadId, final DownloadMetadata metadata, final VideoItem videoItem) {
        // The duration is divided by 1000 with integer truncation, so 1805999 becomes 1805. The
        // resulting ads are then saved and passed to createDownload, which emits the updated
        // Recording.
        return AdsApiManager.getInstance()
                .getAds(getApplicationContext(), videoItem.getFreeWheelId(), (int) (videoItem.getDuration() / 1000L), videoItem.getCuePoints(), videoItem.getChannel())
                .map(adsResult -> {
                    // The ads are bound to this download ID so that saveOfflineAds can read them
                    // back by it.
                    final List<OfflineAd> offlineAds = adsResult.getOfflineAds(downloadId);
                    Logger.verbose("DownloadJobService", "download for episodeId: " + downloadId + " has to download " + offlineAds.size() + " ads");

                    return offlineAds;
                })
                .flatMap(offlineAds -> saveOfflineAds(downloadId, offlineAds))
                .flatMap(savedAds -> createDownload(metadata, downloadId, videoItem, savedAds));
    }

    private Observable<List<OfflineAd>> saveOfflineAds(final String downloadId, final List<OfflineAd> offlineAds) {
        OfflineAdStore.getInstance();
        final Context applicationContext = getApplicationContext();
        // Invalid input becomes an error Observable rather than a thrown exception, so it reaches
        // the subscriber's onError in onStartJob.
        if (applicationContext == null) {
            return Observable.error(new IllegalArgumentException("context may not be null."));
        }
        if (TextUtils.isEmpty(downloadId)) {
            return Observable.error(new IllegalArgumentException("downloadId may not be null"));
        }
        if (offlineAds == null) {
            return Observable.error(new IllegalArgumentException("offlineAds may not be null."));
        }
        // One row per ad, with the ad type stored by its enum name; an empty list gives an empty
        // array.
        final ContentValues[] values = new ContentValues[offlineAds.size()];
        for (int i = 0; i < offlineAds.size(); i++) {
            final OfflineAd offlineAd = offlineAds.get(i);
            final ContentValues adValues = new ContentValues();
            adValues.put("ad_id", offlineAd.adId);
            adValues.put("download_id", offlineAd.downloadId);
            adValues.put("cuepoint", offlineAd.cuePoint);
            adValues.put("url", offlineAd.url);
            adValues.put("duration", offlineAd.duration);
            adValues.put("type", offlineAd.type.name());
            values[i] = adValues;
        }
        // All rows are written in one call. The list that flows on is read back from the store by
        // download ID, so it holds every ad stored for that ID and not only the list passed in.
        applicationContext.getContentResolver().bulkInsert(OfflineAdsContentProvider.contentUri, values);
        return OfflineAdStore.queryByDownloadId(applicationContext, downloadId);
    }

    private Observable<Recording> createDownload(final DownloadMetadata metadata, final String downloadId, final VideoItem videoItem, final List<OfflineAd> offlineAds) {
        // Clearing first makes adRequests match exactly this ad list; a null or empty list leaves
        // no ad requests.
        metadata.adRequests.clear();
        if (offlineAds != null && !CollectionUtils.isEmpty(offlineAds)) {
            for (OfflineAd offlineAd : offlineAds) {
                metadata.adRequests.add(new DownloadSpecImpl(offlineAd.url));
            }
        }

        // The recording returned by attachVideoItem gets the watch position and is persisted; the
        // Recording that updatePosition emits is the one prepareDownload receives.
        return RecordingRepository.getInstance()
                .attachVideoItem(DownloadJobService.this, downloadId, videoItem)
                .map(recording -> applyWatchPosition(videoItem, recording))
                .flatMap(this::savePosition);
    }

    private static Recording applyWatchPosition(VideoItem videoItem, Recording recording) {
        // Only a non-negative position is copied: 120000 sets both offset and position to 120000,
        // while -1 leaves the recording unchanged.
        if (videoItem.getWatchHistoryPosition() >= 0L) {
            recording.offset = recording.position = videoItem.getWatchHistoryPosition();
        }
        return recording;
    }

    private Observable<Recording> savePosition(Recording recording) {
        return RecordingRepository.getInstance().updatePosition(DownloadJobService.this, recording);
    }

    private Observable<Download> prepareDownload(final String downloadId, final DownloadMetadata metadata, final Recording recording) {

        final VideoItem videoItem = recording.vodItem;
        // Without a video item there is no URL or DRM asset ID, so the whole fallback fails into
        // onError.
        if (videoItem == null) {
            return Observable.error(new IllegalStateException("VideoItem should not be null!"));
        }

        Logger.verbose("DownloadJobService", "fetch metadata successful for episodeId: " + downloadId);
        ImageLoader.from(this).preload(recording.getImageUrl());
        metadata.localPath = recording.getDisplayTitle(DownloadJobService.this);

        // The main download request combines this download ID with the video's URL and DRM asset
        // ID.
        metadata.request = new DownloadSpecImpl(downloadId, videoItem.getUrl(), videoItem.getDrmAssetId());

        // This is the application-wide manager from getDownloadManager; the Download it emits goes
        // on to onNext in onStartJob.
        return getDownloadManager().startDownload(metadata);
    }

    private void notifyRecordingChanged(Download download) {
        // The URI is the recordings content URI with the download ID appended as its last path
        // segment.
        final Uri uri = Uri.withAppendedPath(PvrRecordingsContentProvider.contentUri, download.getDownloadId());
        getContentResolver().notifyChange(uri, null);
    }

    private void onDownloadFinished(JobParameters job, String downloadId) {
        final Context applicationContext = getApplicationContext();
        getJobExtra(job, "title");
        // first() takes a single recording, and a success event is logged only when it has an EPG
        // broadcast. The job is finished right after subscribing and does not wait for the event.
        RecordingDownloadManager.getInstance().findRecording(applicationContext, downloadId).first().subscribe(new RxLoggingObserver() {
            @Override
            public final void onNext(Object o) {
                final Recording recording = (Recording) o;
                if (recording.epgBroadcast != null) {
                    final VideoObject broadcast = recording.epgBroadcast;
                    final Bundle bundle = new Bundle();
                    bundle.putString("channel", broadcast.getChannel());
                    bundle.putString("program", broadcast.getProgramName());
                    bundle.putString("season", broadcast.getSeason());
                    bundle.putString("episode", broadcast.getEpisodeNumber());
                    FirebaseAnalyticsHelper.logEvent(applicationContext, "pvr_record_success", bundle);
                }
            }
        });
        finishJob(job, false);
    }

    /**
     * jobFinished is always called. With a null or empty ID the job and subscription maps are left
     * untouched.
     */
    private void finishJob(JobParameters job, boolean reschedule) {
        final String downloadId = getJobExtra(job, "download_id");
        jobFinished(job, reschedule);
        if (!TextUtils.isEmpty(downloadId)) {
            jobs.remove(downloadId);
            removeSubscription(downloadId);
        }
    }

    private void removeSubscription(String downloadId) {
        try {
            // Any exception from removing or unsubscribing is logged and not rethrown, so
            // finishJob always returns normally.
            subscriptions.remove(downloadId).unsubscribe();
        } catch (Exception e) {
            Logger.errorWithThrowable("DownloadJobService", e.getMessage(), e);
        }
    }

    private DownloadManager getDownloadManager() {
        // The cast requires the application object to be a StievieApplication.
        return ((StievieApplication) getApplicationContext()).downloadManager;
    }

    private static void sendRecordErrorEvent(final Context appContext, final String downloadId) {
        RecordingDownloadManager.getInstance().findRecording(appContext, downloadId).first().subscribe(new RxLoggingObserver() {
            @Override
            public final void onNext(Object o) {
                final Recording recording = (Recording) o;
                if (recording.epgBroadcast != null) {
                    final VideoObject broadcast = recording.epgBroadcast;
                    // With a broadcast that ended at time T, a server time of T plus three hours
                    // gives 10800000, which is at least 7200000, so the event is logged. At T plus
                    // one hour nothing is sent.
                    final long diff = TimeUtils.serverTimeMillis() - broadcast.getBroadcastEndDate();
                    if (diff >= 2 * 60 * 60 * 1000L) {
                        // Only report the error once the broadcast ended at least two hours ago
                        final Bundle bundle = new Bundle();
                        bundle.putString("channel", broadcast.getChannel());
                        bundle.putString("program", broadcast.getProgramName());
                        bundle.putString("season", broadcast.getSeason());
                        bundle.putString("episode", broadcast.getEpisodeNumber());
                        FirebaseAnalyticsHelper.logEvent(appContext, "pvr_record_error", bundle);
                    }
                }
            }
        });
    }

    /**
     * Returns null when job.getExtras() is null or the key is absent. Callers check the result with
     * TextUtils.isEmpty.
     */
    private static String getJobExtra(JobParameters job, String key) {
        return job.getExtras() != null ? job.getExtras().getString(key) : null;
    }
}
