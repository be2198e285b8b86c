package mobi.zennotix.android.medialaan.stievie.pvr.download.api;

import java.io.File;
import java.util.List;

import d.c_2;

/**
 * The download manager provides a simple interface to manage downloads.
 */
public interface DownloadManager {

    /**
     * Starts a download of the request into the given path. Pause, resume and cancel take the same
     * download ID and return nothing.
     */
    c_2<Download> startDownload(DownloadRequest request, File path);

    void pauseDownload(String downloadId);

    void resumeDownload(String downloadId);

    void cancelDownload(String downloadId);

    /**
     * getDownloads returns every download, and the three calls below return only the completed,
     * active or failed ones.
     */
    c_2<List<Download>> getDownloads();

    c_2<Download> getDownload(String downloadId);

    c_2<List<Download>> getCompletedDownloads();

    c_2<List<Download>> getActiveDownloads();

    c_2<List<Download>> getFailedDownloads();
}
