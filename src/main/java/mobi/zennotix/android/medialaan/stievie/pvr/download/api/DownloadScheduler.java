package mobi.zennotix.android.medialaan.stievie.pvr.download.api;

/**
 * Schedules downloads to be started later on.
 */
public interface DownloadScheduler {

    /**
     * Returns false when scheduling fails. broadcastStart is in milliseconds on the server clock.
     */
    boolean scheduleDownload(String downloadId, String title, String channel, long broadcastStart);

    boolean cancelJob(String downloadId);
}
