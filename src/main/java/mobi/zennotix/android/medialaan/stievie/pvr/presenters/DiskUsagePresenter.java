/*
 * Keeps a disk usage view in step with storage figures. The constructor subscribes to the download
 * manager's disk usage stream. Each emitted DiskUsage fills the view's progress bar with the used
 * share and its text with the free space. The subscription runs until dispose is called.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.widget.ProgressBar;

import be.stievie.R;

import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DiskUsage;
import mobi.zennotix.android.medialaan.stievie.pvr.utils.DiskUsageFormatter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;

public final class DiskUsagePresenter {

    final DiskUsageView diskUsageView;
    private final RecordingDownloadManager repository;
    private Subscription subscription;

    public DiskUsagePresenter(DiskUsageView diskUsageView, RecordingDownloadManager repository) {
        this.diskUsageView = diskUsageView;
        this.repository = repository;
        // Subscribing in the constructor means figures start arriving as soon as the presenter
        // exists, so the view must already have its context, progress bar and text view.
        subscription = RecordingDownloadManager.getDownloads(diskUsageView.getContext())
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        DiskUsage diskUsage = (DiskUsage) o;
                        DiskUsageView view = DiskUsagePresenter.this.diskUsageView;
                        ProgressBar progressBar = view.progressBar;
                        // Used space is total minus available, in the same megabyte unit; for
                        // example total 1000 and available 250 give used 750, and the bar shows
                        // 75.
                        double used = diskUsage.totalMb - diskUsage.availableMb;
                        double total = diskUsage.totalMb;
                        // The ratio is scaled to 0..100 and truncated by the int cast, so 66.9
                        // becomes 66; a total of 0 with 0 available gives NaN, which casts to 0.
                        progressBar.setProgress((int) (used / total * 100.0));
                        // The free space, not the used space, replaces the {value} placeholder in
                        // the localized string.
                        String usage = view.getContext().getString(R.string.pvr_disk_usage)
                                .replace("{value}", DiskUsageFormatter.formatSize(diskUsage.availableMb));
                        view.textViewUsage.setText(usage);
                    }
                });
    }

    /**
     * Stops further updates to the view; call it when the view goes away.
     */
    public void dispose() {
        if (subscription != null)
            subscription.unsubscribe();
    }
}
