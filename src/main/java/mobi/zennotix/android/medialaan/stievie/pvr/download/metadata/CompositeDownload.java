/*
 * Wraps a main download and a list of sub-downloads and presents them as one Download. The ID,
 * URL, DRM configuration and status come only from the main download, while progress blends in the
 * average of the sub-downloads. The observe methods poll the getters once a second and emit only
 * when the value changes.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.metadata;

import com.branovex.android.drm.DrmConfiguration;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;

public final class CompositeDownload implements Download {

    private final List<Download> subDownloads = new ArrayList<>();

    private Download delegate;

    /**
     * The sub-downloads are copied into this object's own list, so later changes to the caller's
     * list do not affect it.
     */
    public CompositeDownload(Download delegate, List<Download> subDownloads) {
        this.delegate = delegate;
        this.subDownloads.clear();
        this.subDownloads.addAll(subDownloads);
    }

    @Override
    public final String getDownloadId() {
        return delegate.getDownloadId();
    }

    @Override
    public final String getUrl() {
        return delegate.getUrl();
    }

    @Override
    public final DrmConfiguration getDrmConfiguration() {
        return delegate.getDrmConfiguration();
    }

    @Override
    public final int getProgress() {
        int progress = delegate.getProgress();
        if (subDownloads.size() > 0) {
            int childProgress = 0;
            for (Download download : subDownloads) {
                childProgress += download.getProgress();
            }
            // Integer average of the sub-downloads: 100 and 50 give 75.
            childProgress /= subDownloads.size();

            // With main progress 80 and a child average of 75, the result is (1520 + 75) / 20 =
            // 79, because the division truncates. With no sub-downloads the main progress is
            // returned unchanged.
            progress = (progress * 19 + childProgress) / 20; // The main download counts for 19/20 in the progress.
        }


        return progress;
    }

    @Override
    public final Observable<Integer> observeProgress() {
        // The first value comes after one second, and repeated values are suppressed by
        // distinctUntilChanged.
        return Observable.interval(1L, TimeUnit.SECONDS).map(this::toProgress).distinctUntilChanged().compose(new LogoutAction());
    }

    private Integer toProgress(Long tick) {
        return getProgress();
    }

    @Override
    public final int getStatus() {
        return delegate.getStatus();
    }

    @Override
    public final Observable<Integer> observeStatus() {
        return Observable.interval(1L, TimeUnit.SECONDS).map(this::toStatus).distinctUntilChanged().compose(new LogoutAction());
    }

    private Integer toStatus(Long tick) {
        return getStatus();
    }
}
