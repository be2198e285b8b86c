/*
 * Holds the three strings a download request carries: an id, a URL returned as the title, and a
 * string returned as the channel, whose emptiness decides DRM in the provider.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.branovex;

import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadRequest;

public final class DownloadSpecImpl implements DownloadRequest {
    private final String id;
    private final String url;
    private String drmLicenseUrl;

    public DownloadSpecImpl(String url) {
        // The id is the URL's hash, so equal URLs share an id. The channel stays null, so no DRM
        // is set up.
        id = String.valueOf(url.hashCode());
        this.url = url;
    }

    public DownloadSpecImpl(String downloadId, String title, String channel) {
        id = downloadId;
        url = title;
        drmLicenseUrl = channel;
    }

    @Override
    public final String getDownloadId() {
        return id;
    }

    @Override
    public final String getTitle() {
        return url;
    }

    @Override
    public final String getChannel() {
        return drmLicenseUrl;
    }
}
