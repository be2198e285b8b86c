/*
 * Exposes one download's ID, URL and DRM settings, with integer status and progress that can be
 * read once or observed as streams.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.api;

import com.branovex.android.drm.DrmConfiguration;

import rx.Observable;

public interface Download {

    String getDownloadId();

    String getUrl();

    DrmConfiguration getDrmConfiguration();

    int getStatus();

    Observable<Integer> observeStatus();

    int getProgress();

    Observable<Integer> observeProgress();

}
