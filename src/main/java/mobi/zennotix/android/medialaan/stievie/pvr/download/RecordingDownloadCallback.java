/*
 * For each download it receives, this observer asks the manager's repository to pause that
 * download by id, then passes it to the manager's notifier with the title given at construction.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download;

import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;

public final class RecordingDownloadCallback extends RxLoggingObserver<Download> {

    final DownloadManager manager;
    final String title;

    public RecordingDownloadCallback(DownloadManager manager, String title) {
        this.manager = manager;
        this.title = title;
    }

    @Override
    public final void onNext(Download download) {
        manager.repository.pauseDownload(download.getDownloadId());
        manager.notifier.showProgress(download, title);
    }
}
