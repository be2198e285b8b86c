/*
 * A mutable holder that DownloadJobService fills in steps with ad requests, a main request and a
 * local path before calling startDownload.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.metadata;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadRequest;

public final class DownloadMetadata {

    public final List<DownloadRequest> adRequests = new ArrayList<>();
    public DownloadRequest request;
    public String localPath;
}
