package mobi.zennotix.android.medialaan.stievie.pvr.download.api;

import com.branovex.android.drm.DrmConfiguration;

import d.c_2;

public interface Download {

    String getDownloadId();

    String getUrl();

    DrmConfiguration getDrmConfiguration();

    /**
     * DownloadJobService treats status 3 as finished and 7 as deleted.
     */
    int getStatus();

    c_2<Integer> observeStatus();

    int getProgress();

    c_2<Integer> observeProgress();

}
