package mobi.zennotix.android.medialaan.stievie.pvr.download.api;

/**
 * This interface is used to initiate a Download.
 */
public interface DownloadRequest {
    /**
     * Get the download ID
     */
    String getDownloadId();

    /**
     * Get the title of the download.
     */
    String getTitle();

    /**
     * Get the channel of the download.
     */
    String getChannel();
}
