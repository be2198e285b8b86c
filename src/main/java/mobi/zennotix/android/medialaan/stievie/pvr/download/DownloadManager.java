/*
 * Coordinates PVR downloads: it hands requests to the repository, cancels jobs through the
 * scheduler and feeds download states to a DownloadNotifier. The constructor merges four
 * repository streams into one stream of single Download items and gives it to a new notifier,
 * which subscribes at once. startDownload fetches the ad requests first and then the program. It
 * wraps each program update together with the gathered ads in a CompositeDownload and shows
 * progress for each one. Disk usage is a separate static stream that polls the data partition.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download;

import android.content.Context;

import rx.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadRequest;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.download.metadata.CompositeDownload;
import mobi.zennotix.android.medialaan.stievie.pvr.download.metadata.DownloadMetadata;

public final class DownloadManager {

    private static final String TAG = "DownloadManager";
    private final Context appContext;
    private final File downloadDir;
    /**
     * Public, and read directly by RecordingDownloadCallback to pause downloads.
     */
    public final mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadManager repository;
    public final mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadScheduler scheduler;
    /**
     * Package-visible so RecordingDownloadCallback shows progress through this same notifier and
     * shares its set of shown ids.
     */
    final DownloadNotifier notifier;

    public DownloadManager(Context context, mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadManager repository, mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadScheduler scheduler) {
        Logger.verbose(TAG, "Created DownloadManager");

        appContext = context.getApplicationContext();
        // Program files go in a subfolder per download id under this folder, and ads go in a
        // shared "ads" subfolder. Neither is created until startDownload runs.
        downloadDir = new File(context.getFilesDir(), "downloads");
        this.repository = repository;
        this.scheduler = scheduler;

        Logger.verbose(TAG, "get downloads");
        Logger.verbose(TAG, "get pending downloads");
        final Observable<List<Download>> pendingDownloads = repository.getDownloads();
        Logger.verbose(TAG, "get idle downloads");
        final Observable<List<Download>> idleDownloads = pendingDownloads.mergeWith(repository.getCompletedDownloads());
        Logger.verbose(TAG, "get failed downloads");
        final Observable<List<Download>> failedDownloads = idleDownloads.mergeWith(repository.getActiveDownloads());
        Logger.verbose(TAG, "get finished downloads");
        // mergeWith interleaves the lists from all four repository streams as they arrive.
        // flatMap(Observable::from) then splits each list, so the notifier receives one Download
        // at a time.
        final Observable<Download> finishedDownloads = failedDownloads.mergeWith(repository.getFailedDownloads()).flatMap(Observable::from);

        notifier = new DownloadNotifier(context, finishedDownloads);
    }

    public final boolean cancelScheduled(String episodeId) {
        Logger.verbose(TAG, "cancel scheduled download with episodeId: " + episodeId);
        // Returns whatever the scheduler reports for cancelling the job with this id.
        return scheduler.cancelJob(episodeId);
    }

    public final Observable<Download> startDownload(DownloadMetadata metadata) {
        Logger.verbose(TAG, "start download with episodeId: " + metadata.request.getDownloadId() + " "+ metadata.request.getChannel() + " " +  metadata.request.getTitle() + " " + metadata.localPath);
        final File programDir = ensureDirectory(downloadDir, metadata.request.getDownloadId());
        // All ad files share one folder, whatever the program.
        final File adsDir = ensureDirectory(downloadDir, "ads");
        final List<Observable<Download>> adsObservableList = new ArrayList<>();
        for (DownloadRequest adRequest : metadata.adRequests) {
            adsObservableList.add(repository.startDownload(adRequest, adsDir));
        }
        // concat subscribes to the ad downloads one after another in list order. collect emits the
        // gathered list only when the last one completes, so the program download starts after
        // every ad observable has finished. With no ad requests, collect emits an empty list at
        // once and the program starts directly.
        return Observable.concat(adsObservableList).<List<Download>>collect(ArrayList::new, List::add).flatMap(ads -> fetchAll(metadata, programDir, ads)).doOnNext(result -> notifyResult(metadata, result));
    }

    private Observable<Download> fetchAll(DownloadMetadata metadata, File programDir, List<Download> ads) {
        // Every emission of the program download is wrapped with the same list of ad results.
        return repository.startDownload(metadata.request, programDir).map(program -> mergeResult(ads, program));
    }

    private static Download mergeResult(List<Download> ads, Download program) {
        return new CompositeDownload(program, ads);
    }

    private void notifyResult(DownloadMetadata metadata, Download download) {
        // The metadata's localPath is passed on as the notification title.
        notifier.showProgress(download, metadata.localPath);
    }

    public final void deleteDownload(String episodeId) {
        Logger.verbose(TAG, "delete download with episodeId: " + episodeId);
        repository.resumeDownload(episodeId);
    }

    public final Observable<Download> findDownload(String episodeId) {
        Logger.verbose(TAG, "find download with episodeId: " + episodeId);
        return repository.getDownload(episodeId);
    }

    public static Observable<DiskUsage> getDiskUsage() {
        Logger.verbose(TAG, "get disk usage");
        // interval emits first after 5 seconds and then every 5 seconds, and each tick reads
        // StatFs afresh. distinctUntilChanged uses DiskUsage.equals to pass a value only when
        // total or available megabytes changed.
        return Observable.interval(5L, TimeUnit.SECONDS).map(DownloadManager::toDiskUsage).distinctUntilChanged();
    }

    /**
     * The tick counter is ignored; only the fresh reading matters.
     */
    private static DiskUsage toDiskUsage(Long ignored) {
        return new DiskUsage();
    }

    private static File ensureDirectory(File parent, String name) {
        final File dir = new File(parent, name);
        // mkdirs also creates missing parents, so the downloads folder itself appears on first
        // use.
        if (!dir.exists()) {
            Logger.verbose(TAG, "creating download directory for episodeId: " + name + ", path: " + dir.getAbsolutePath());
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

}
