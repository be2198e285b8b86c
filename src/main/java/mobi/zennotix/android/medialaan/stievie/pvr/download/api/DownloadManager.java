/*
 * Declares how to start a download from a request into a file path, how to pause, resume or cancel
 * one by its download ID, and how to query downloads one at a time or as lists of completed,
 * active or failed ones.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.api;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * The download manager provides a simple interface to manage downloads.
 */
public interface DownloadManager {

    Observable<Download> startDownload(DownloadRequest request, File path);

    void pauseDownload(String downloadId);

    void resumeDownload(String downloadId);

    void cancelDownload(String downloadId);

    Observable<List<Download>> getDownloads();

    Observable<Download> getDownload(String downloadId);

    Observable<List<Download>> getCompletedDownloads();

    Observable<List<Download>> getActiveDownloads();

    Observable<List<Download>> getFailedDownloads();
}
