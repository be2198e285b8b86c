/*
 * Turns playable items into offline recordings and keeps the database rows, the scheduled
 * downloads and the offline ad files in step with each other. Download requests create a recording
 * through the repository and then schedule its download for the broadcast end time. Delete
 * requests remove rows through the recordings content provider and, once that succeeds, cancel and
 * delete the matching downloads and offline ads. Lookups attach each recording's current Download,
 * found by its programId, before recordings are grouped or counted. The two counters cache the
 * downloaded and scheduled totals. Deletions set both counters back to null, which makes the next
 * getDownloadCounts call recount from the repository.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;
import android.text.TextUtils;

import rx.Completable;
import rx.Observable;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.application.StievieApplication;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.OfflineAdStore;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.recordings.RecordingRepository;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.providers.PvrRecordingsContentProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.comparators.RecordingComparator;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DiskUsage;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.download.RecordingDownloadCallback;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingGroup;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;

/**
 * Delegate class related to download recordings
 *
 */
public final class RecordingDownloadManager {

    /**
     * Lazily created singleton; the counters below live on this one instance, so every caller
     * shares the same cached totals.
     */
    private static RecordingDownloadManager instance;

    /**
     * Cached number of finished downloads; null means no count has been taken yet, or a deletion
     * has invalidated it.
     */
    public AtomicInteger downloadedCount;
    /**
     * Cached number of recordings not yet fully downloaded; set and cleared together with
     * downloadedCount by the shown code.
     */
    public AtomicInteger scheduledCount;

    private RecordingDownloadManager() {
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances with
     * separate counters.
     */
    public static synchronized RecordingDownloadManager getInstance() {
        if (instance == null) {
            instance = new RecordingDownloadManager();
        }

        return instance;
    }

    /**
     * An EpgProduction is not recorded directly: it is first resolved to the broadcast of that
     * episode on its channel, and that broadcast is recorded. Any other VideoObject is recorded as
     * it is.
     */
    public Observable<Recording> download(final Context context, final VideoObject videoObject) {
        if (videoObject instanceof EpgProduction) {
            final String episodeId = ((EpgProduction) videoObject).getId();
            final String channelName = videoObject.getChannel();
            // flatMap records every broadcast the lookup emits, so each emitted broadcast creates
            // and schedules its own recording.
            return EpgRepository.getInstance().getBroadcastForEpisode(episodeId, channelName)
                    .flatMap(new Func1<EpgBroadcast, Observable<Recording>>() {
                        @Override
                        public Observable<Recording> call(final EpgBroadcast broadcast) {
                            return downloadBroadcast(context, broadcast);
                        }
                    });
        } else {
            return downloadRecording(context, videoObject);
        }
    }

    /**
     * Creates the recording row first and schedules the download only after the row is emitted, so
     * no download is scheduled when creation fails.
     */
    private Observable<Recording> downloadRecording(final Context context, final VideoObject videoObject) {
        final DownloadManager downloadService = getDownloadService(context);
        return RecordingRepository.getInstance().createRecording(context, videoObject)
                .compose(new LogoutAction())
                // schedule the download of the created recording
                .doOnNext(recording -> scheduleDownload(downloadService, videoObject, context, (Recording) recording));
    }

    /**
     * Side effect run for each created recording: it registers the download with the scheduler,
     * preloads the thumbnail and keeps the cached scheduled count current.
     */
    private void scheduleDownload(final DownloadManager downloadManager, final VideoObject videoObject, final Context context, final Recording recording) {
        final String episodeId = recording.programId;
        final String programName = recording.getProgramName();
        final String channelName = videoObject.getChannel();
        // The download is timed at the broadcast end date, so a programme is fetched once it has
        // finished airing rather than when it starts.
        final long when = videoObject.getBroadcastEndDate();
        Logger.verbose("DownloadManager", "schedule download with episodeId: " + episodeId + ", when: " + IsoDateParser.formatIso(when));
        downloadManager.scheduler.scheduleDownload(episodeId, programName, channelName, when);
        // pre-cache image
        ImageLoader.from(context).preload(recording.getImageUrl());

        // update count of scheduled recordings
        if (scheduledCount != null) {
            // Only updated when a count already exists; when the counters are null the next
            // getDownloadCounts recounts and will include this recording anyway.
            scheduledCount.incrementAndGet();
        }
    }

    /**
     * A broadcast is itself a VideoObject, so it follows the same create-then-schedule path as any
     * other item.
     */
    private Observable downloadBroadcast(final Context context, final EpgBroadcast broadcast) {
        return this.downloadRecording(context, broadcast);
    }

    /**
     * Pausing is done by cancelling the download in the repository; resumeDownload later looks the
     * download up again by the same id.
     */
    public static void pauseDownload(final Context context, final String downloadId) {
        final DownloadManager downloadService = getDownloadService(context);
        Logger.verbose("DownloadManager", "pause download with episodeId: " + downloadId + "");
        downloadService.repository.cancelDownload(downloadId);
    }

    /**
     * Resumes a download.
     *
     * @param downloadId The downloadId value to be resumed
     */
    public void resumeDownload(final Context context, final String downloadId) {
        // Subscribes immediately, so the resume starts as soon as this method is called and
        // nothing is returned to the caller.
        final DownloadManager downloadService = getDownloadService(context);
        findRecording(context, downloadId)
                .first()
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public void onNext(final Object o) {
                        // first() takes only the current state of the recording; with no matching
                        // recording the stream ends with an error instead of calling onNext.
                        final Recording recording = (Recording) o;
                        final String displayName = recording.getDisplayTitle(context);
                        // Reactive find downloads
                        final RecordingDownloadCallback observer = new RecordingDownloadCallback(downloadService, displayName);

                        Logger.verbose("DownloadManager", "resume download with episodeId: " + downloadId + " " + displayName);

                        // The callback needs the display title, so the download lookup can only
                        // start after the recording has been resolved.
                        downloadService.findDownload(downloadId)
                                .first()
                                .compose(new LogoutAction())
                                .subscribe(observer);
                    }
                });
    }

    /**
     * Database rows are deleted at call time. Cancelling downloads, deleting files and removing
     * offline ads happen only when the returned Completable is subscribed and the row delete has
     * succeeded. Example: ids {"a","b"} give the selection "download_id IN (?,?)" with args
     * {"a","b"}.
     */
    public Completable deleteRecordings(final Context context, final String... downloadIds) {
        final DownloadManager downloadService = getDownloadService(context);

        // delete the recordings from the database
        RecordingRepository.getInstance();
        final Completable deleteRecording;
        // A null context, an empty id list, or a delete that removes zero rows each become an
        // error Completable, so the download cleanup below is skipped.
        if (context == null) {
            deleteRecording = Completable.error(new IllegalArgumentException("Context may not be null."));
        } else if (downloadIds != null && downloadIds.length != 0) {
            final String[] placeholders = new String[downloadIds.length];
            final String[] selectionArgs = new String[downloadIds.length];
            for (int i = 0; i < downloadIds.length; i++) {
                placeholders[i] = "?";
                selectionArgs[i] = String.valueOf(downloadIds[i]);
            }
            final String where = "download_id IN (" + TextUtils.join(",", placeholders) + ")";
            // The delete count decides the result: any removed row completes, and zero removed
            // rows means none of the ids matched.
            deleteRecording = context.getContentResolver().delete(PvrRecordingsContentProvider.contentUri, where, selectionArgs) > 0
                    ? Completable.complete()
                    : Completable.error(new IllegalArgumentException("could not find recording with provided downloadIds."));
        } else {
            deleteRecording = Completable.error(new IllegalArgumentException("downloadId may not be null or empty."));
        }

        // remove downloads
        return Completable.fromObservable(deleteRecording.doOnCompleted(() -> removeDownloads(downloadIds, downloadService)).toObservable().defaultIfEmpty(null)
                .flatMap(new Func1<Object, Observable<?>>() {
                    @Override
                    public Observable call(final Object removedRows) {
                        return removeOfflineAds(context, downloadIds, downloadService, removedRows);
                    }
                }));
    }

    /**
     * Cancels any pending schedule before deleting, for each id. Both counters are set to null
     * because the totals no longer match, which forces a recount on the next getDownloadCounts.
     */
    private void removeDownloads(final String[] downloadIds, final DownloadManager downloadService) {
        for (final String downloadId : downloadIds) {
            downloadService.cancelScheduled(downloadId);
            downloadService.deleteDownload(downloadId);
        }
        downloadedCount = null;
        scheduledCount = null;
    }

    /**
     * removedRows is always the null placeholder from defaultIfEmpty and is not read; the result
     * is the list of ads the store removed for these download ids.
     */
    private static Observable removeOfflineAds(final Context context,
                                          final String[] downloadIds,
                                          final DownloadManager downloadService,
                                          final Object removedRows) {
        return OfflineAdStore.getInstance()
                .removeByDownloadIds(context, downloadIds)
                .map(new Func1<List<OfflineAd>, List<OfflineAd>>() {
                    @Override
                    public List<OfflineAd> call(final List<OfflineAd> ads) {
                        return removeAdsFromDownloads(downloadService, ads);
                    }
                });
    }

    /**
     * Offline ads are stored as downloads keyed by their URL hash, so each ad gets the same
     * cancel-then-delete treatment as a recording. The list is returned unchanged.
     */
    private static List<OfflineAd> removeAdsFromDownloads(final DownloadManager downloadService, final List<OfflineAd> ads) {
        for (final OfflineAd ad : ads) {
            // remove download if downloading
            downloadService.cancelScheduled(ad.getUrlHash());
            // remove local file if any
            downloadService.deleteDownload(ad.getUrlHash());
        }
        return ads;
    }

    /**
     * Lists the program's recordings first, so that their downloads are still known after the rows
     * are deleted.
     */
    public Completable deleteProgramRecordings(final Context context, final String programId) {
        final DownloadManager downloadService = getDownloadService(context);

        // retrieve list of the program's recordings
        RecordingRepository.getInstance();
        final Observable listObs;
        if (context == null) {
            listObs = Observable.error(new IllegalArgumentException("Context may not be null."));
        } else if (TextUtils.isEmpty(programId)) {
            listObs = Observable.error(new IllegalArgumentException("programId may not be null or empty."));
        } else {
            // distinctUntilChanged drops repeated identical lists. Any list that does get through
            // runs the delete again, and once the rows are gone that delete removes zero rows and
            // fails.
            listObs = CursorQuery.query(
                    context, Recording.class, PvrRecordingsContentProvider.contentUri, true, "program_id = ?", new String[]{programId})
                    .distinctUntilChanged();
        }

        return Completable.fromObservable(listObs.flatMap(new Func1<List<Recording>, Observable>() {
            @Override
            public Observable call(final List<Recording> recordings) {
                return deleteRecordingsForProgram(context, programId, downloadService, recordings);
            }
        }));
    }

    /**
     * Deletes every row with this program_id when called and, only after that delete succeeds,
     * removes the downloads of the recordings listed beforehand.
     */
    private Observable deleteRecordingsForProgram(final Context context, final String programId, final DownloadManager downloadService, final List<Recording> recordings) {
        // delete the recordings from the database
        RecordingRepository.getInstance();
        final Completable deleteRecording;
        if (context == null) {
            deleteRecording = Completable.error(new IllegalArgumentException("Context may not be null."));
        } else if (TextUtils.isEmpty(programId)) {
            deleteRecording = Completable.error(new IllegalArgumentException("programId may not be null or empty."));
        } else {
            deleteRecording = context.getContentResolver().delete(PvrRecordingsContentProvider.contentUri, "program_id = ?", new String[]{programId}) > 0
                    ? Completable.complete()
                    : Completable.error(new IllegalArgumentException("could not find recordings with the provided programId."));
        }

        return deleteRecording.doOnCompleted(() -> removeRecordings(recordings, downloadService)).toObservable();
    }

    /**
     * Downloads are keyed by programId, the same key lookupRecording uses with findDownload. The
     * counters are cleared as in removeDownloads.
     */
    private void removeRecordings(List<Recording> recordings, DownloadManager downloadService) {
        for (Recording recording : recordings) {
            downloadService.cancelScheduled(recording.programId);
            downloadService.deleteDownload(recording.programId);
        }
        downloadedCount = null;
        scheduledCount = null;
    }

    /**
     * Get the download associated with the passed downloadId
     *
     * @param context    the context
     * @param downloadId The downloadId
     * @return observable with download
     */
    public static Observable<Recording> findRecording(final Context context, final String downloadId) {
        final DownloadManager downloadService = getDownloadService(context);
        return RecordingRepository.getInstance()
                .getRecording(context, downloadId)
                .flatMap(new Func1<Recording, Observable<Recording>>() {
                    @Override
                    public Observable<Recording> call(final Recording recording) {
                        return resolveRecording(downloadService, downloadId, recording);
                    }
                });
    }

    /**
     * Any error from findDownload, whatever its type, falls back to the bare recording;
     * lookupRecording, by contrast, lets an IllegalStateException through.
     */
    private static Observable<Recording> resolveRecording(final DownloadManager downloadService, final String downloadId, final Recording recording) {
        return downloadService.findDownload(downloadId)
                .map(new Func1<Download, Recording>() {
                    @Override
                    public Recording call(final Download download) {
                        return withStateCopy(recording, download);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Recording>>() {
                    @Override
                    public Observable<Recording> call(final Throwable throwable) {
                        return keepRecording(recording, throwable);
                    }
                });
    }

    /**
     * The throwable is ignored; the recording is emitted as it was read from the repository.
     */
    private static Observable<Recording> keepRecording(final Recording recording, final Throwable throwable) {
        return Observable.just(recording);
    }

    /**
     * Get the disk usage of the downloads
     *
     * @param context the context
     * @return observable with the disk usage
     */
    public static Observable<DiskUsage> getDownloads(final Context context) {
        getDownloadService(context);
        return DownloadManager.getDiskUsage();
    }

    /**
     * Each list from the repository is enriched with downloads, grouped into series runs and then
     * sorted as whole groups with RecordingComparator.compareRecordingGroups.
     */
    public Observable<List<RecordingGroup>> getGroupedRecordings(final Context context) {
        final DownloadManager downloadManager = getDownloadService(context);
        return RecordingRepository.getInstance()
                .getRecordings(context)
                .flatMap(new Func1<List<Recording>, Observable<List<RecordingGroup>>>() {
                    @Override
                    public Observable<List<RecordingGroup>> call(final List<Recording> recordings) {
                        // Transform to RecordingGroup clusters
                        return groupRecordings(downloadManager, recordings);
                    }
                })
                .flatMap(new Func1<List<RecordingGroup>, Observable<List<RecordingGroup>>>() {
                    @Override
                    public Observable<List<RecordingGroup>> call(final List<RecordingGroup> groups) {
                        return sortGroups(groups);
                    }
                });
    }

    /**
     * Groups consecutive recordings that share a seriesId, in the order the lookups emit them.
     * Example: series A, A, B, A gives three groups [A, A], [B], [A], not two. The Action2 is
     * created for each call, so lastSeriesId starts at null and the first recording always opens a
     * new group.
     */
    private Observable<List<RecordingGroup>> groupRecordings(final DownloadManager downloadManager, final List<Recording> recordings) {
        return Observable.from(recordings)
                .flatMap(new Func1<Recording, Observable<Recording>>() {
                    @Override
                    public Observable<Recording> call(final Recording recording) {
                        return lookupRecording(downloadManager, recording);
                    }
                }).collect(ArrayList::new, new Action2() {
                    private String lastSeriesId;

                    @Override
                    public void call(final Object groups, final Object item) {
                        final List<RecordingGroup> recordingGroups = (List<RecordingGroup>) groups;
                        final Recording recording = (Recording) item;
                        final RecordingGroup lastGroup;
                        // equals is called on recording.seriesId, so every recording must have a
                        // non-null seriesId or this step throws.
                        if (!recording.seriesId.equals(lastSeriesId)) {
                            lastSeriesId = recording.seriesId;
                            lastGroup = new RecordingGroup();
                            recordingGroups.add(lastGroup);
                        } else {
                            lastGroup = recordingGroups.get(recordingGroups.size() - 1);
                        }
                        lastGroup.recordings.add(recording);
                    }
                });
    }

    /**
     * An IllegalStateException from the lookup fails the whole grouping stream; any other error
     * keeps the recording without a download.
     */
    private static Observable<Recording> lookupRecording(final DownloadManager downloadManager, final Recording recording) {
        return downloadManager.findDownload(recording.programId)
                .map(new Func1<Download, Recording>() {
                    @Override
                    public Recording call(final Download download) {
                        return withStateAlt(recording, download);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Recording>>() {
                    @Override
                    public Observable<Recording> call(final Throwable throwable) {
                        return keepRecordingOrError(recording, throwable);
                    }
                });
    }

    private static Observable keepRecordingOrError(final Recording recording, final Throwable throwable) {
        if (throwable instanceof IllegalStateException) {
            return Observable.error(throwable);
        }
        return Observable.just(recording);
    }

    /**
     * Sorts whole groups rather than single recordings; toSortedList emits one list after every
     * group has been compared.
     */
    private Observable<List<RecordingGroup>> sortGroups(final List<RecordingGroup> groups) {
        final Func2 groupFunc = new Func2() {
            private final RecordingComparator comparator = new RecordingComparator();

            @Override
            public Object call(final Object f1, final Object f2) {
                return RecordingComparator.compareRecordingGroups((RecordingGroup) f1, (RecordingGroup) f2);
            }
        };
        return Observable.from(groups).toSortedList(groupFunc);
    }

    /**
     * Attach the download of each recording
     *
     * @param downloadManager The manager
     * @param recordings      The recordings
     * @return an observable
     */
    private static Observable lookupRecordings(final DownloadManager downloadManager, final List<Recording> recordings) {
        // Merge all lookups
        final List<Observable<Recording>> recordingObservables = new ArrayList<>();
        // One lookup per recording, keyed by programId; merge emits in completion order, so the
        // resulting list may not keep the input order.
        for (final Recording recording : recordings) {
            recordingObservables.add(downloadManager
                    .findDownload(recording.programId)
                    .map(new Func1<Download, Recording>() {
                        @Override
                        public Recording call(final Download download) {
                            return withState(recording, download);
                        }
                    })
                    .onErrorResumeNext(new Func1<Throwable, Observable<Recording>>() {
                        @Override
                        public Observable<Recording> call(final Throwable throwable) {
                            return fallbackRecording(recording, throwable);
                        }
                    }));
        }

        // Return recordings after they have all been resolved
        return Observable.merge(recordingObservables).toList();
    }

    /**
     * Same rule as keepRecordingOrError: an IllegalStateException aborts the merged lookup, and
     * other errors keep the recording without a download.
     */
    private static Observable fallbackRecording(final Recording recording, final Throwable throwable) {
        if (throwable instanceof IllegalStateException) {
            return Observable.error(throwable);
        }
        return Observable.just(recording);
    }

    /**
     * Get the count of current downloads
     *
     * @param context    the context
     * @return observable with boolean value that indicates whether or not there are downloads
     */
    public static Observable<Boolean> hasDownloads(final Context context, final boolean onMainLine) {
        // onMainLine is passed through to the repository count unchanged. Any error yields false
        // rather than an error, so callers always receive a Boolean.
        return RecordingRepository.getInstance().getRecordingCount(context, onMainLine).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(final Integer count) {
                return isPositive(count);
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(final Throwable throwable) {
                return falseOnError(throwable);
            }
        });
    }

    private static Boolean isPositive(final Integer count) {
        // Zero or a negative count gives false.
        return count > 0;
    }

    private static Boolean falseOnError(final Throwable throwable) {
        return Boolean.FALSE;
    }

    /**
     * Delete ALL the downloads
     *
     * @param context the context
     */
    public Completable deleteAllRecordings(final Context context) {
        // Find all downloads, and convert
        final Observable listObservable = RecordingRepository.getInstance()
                .getRecordings(context).flatMap(new Func1<List<Recording>, Observable<?>>() {
                    @Override
                    public Observable call(final List<Recording> recordings) {
                        return deleteListedRecordings(context, recordings);
                    }
                });

        // await deletion
        return Completable.fromObservable(listObservable);
    }

    /**
     * Passes programIds as download ids, which matches how the download lookups and
     * removeRecordings key downloads.
     */
    private Observable deleteListedRecordings(final Context context, final List<Recording> recordings) {
        final String[] recordingIds = new String[recordings.size()];
        for (int i = 0; i < recordings.size(); i++) {
            recordingIds[i] = recordings.get(i).programId;
        }
        return deleteRecordings(context, recordingIds).toObservable();
    }

    /**
     * Returns the cached totals when a count exists; otherwise it looks up every recording's
     * download and recounts, which also sets new counters. Synchronized together with
     * enqueueCompleted so that an update cannot land between the cache check and building the map.
     */
    public synchronized Observable<Map<String, String>> getDownloadCounts(final Context context) {
        if (!this.buildCountMap().isEmpty()) {
            return Observable.just(this.buildCountMap());
        }

        // Obtain list of recordings
        final DownloadManager downloadService = getDownloadService(context);

        return RecordingRepository.getInstance()
                .getRecordings(context)
                .flatMap(new Func1<List<Recording>, Observable<List<Recording>>>() {
                    @Override
                    public Observable<List<Recording>> call(final List<Recording> recordings) {
                        return lookupRecordings(downloadService, recordings);
                    }
                })
                .map(new Func1<List<Recording>, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(final List<Recording> recordings) {
                        return countDownloads(recordings);
                    }
                });
    }

    /**
     * Replaces both counters with fresh ones before counting. Any recording without a finished
     * download, including one whose lookup fell back to no download, counts as scheduled.
     */
    private Map countDownloads(final List<Recording> recordings) {
        downloadedCount = new AtomicInteger();
        scheduledCount = new AtomicInteger();
        for (final Recording recording : recordings) {
            // status 3: the download is complete
            if (recording.download != null && recording.download.getStatus() == 3) {
                downloadedCount.incrementAndGet();
            } else {
                scheduledCount.incrementAndGet();
            }
        }

        return this.buildCountMap();
    }

    /**
     * A finished download moves one recording from the scheduled count to the downloaded count.
     * Counters that are not set yet stay unset, so the next getDownloadCounts recounts.
     */
    public synchronized void enqueueCompleted() {
        // A null counter stays null, so a completion arriving before the first count is not lost:
        // it will be seen by the recount.
        if (downloadedCount != null) {
            downloadedCount.incrementAndGet();
        }
        if (scheduledCount != null) {
            scheduledCount.decrementAndGet();
        }
    }

    private Map<String, String> buildCountMap() {
        final Map<String, String> map = new HashMap<>();
        if (downloadedCount != null) {
            // Clamped at zero because decrements can run ahead of the cached count. Example:
            // scheduled 0 plus one enqueueCompleted gives -1, reported as "0". A null counter
            // leaves its key out of the map.
            map.put("pvr_downloaded_count", String.valueOf(Math.max(0, downloadedCount.intValue())));
        }
        if (scheduledCount != null) {
            map.put("pvr_scheduled_count", String.valueOf(Math.max(0, scheduledCount.intValue())));
        }
        return map;
    }

    /**
     * Requires a non-null context whose application context is the StievieApplication; the shared
     * manager is read from that application object.
     */
    private static DownloadManager getDownloadService(final Context context) {
        StievieApplication application = (StievieApplication) context.getApplicationContext();
        return application.downloadManager;
    }

    /**
     * Sets the download on the instance passed in and returns that same object, so anyone holding
     * the recording sees the change.
     */
    private static Recording withState(final Recording recording, final Download download) {
        recording.download = download;
        return recording;
    }

    /**
     * Identical in effect to withState: mutates the passed recording in place and returns it.
     */
    private static Recording withStateAlt(final Recording recording, final Download download) {
        recording.download = download;
        return recording;
    }

    /**
     * Also assigns in place; the returned recording is the same instance as the one passed in.
     */
    private static Recording withStateCopy(final Recording recording, final Download download) {
        recording.download = download;
        return recording;
    }

}
