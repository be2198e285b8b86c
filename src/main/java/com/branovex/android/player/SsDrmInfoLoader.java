/*
 * Fetches a Smooth Streaming manifest and turns its protection element into DRM init data. The
 * manifest is read through a data source from the request properties factory and parsed with
 * ExoPlayer's SsManifestParser. When a protection element exists, the same scheme UUID and data
 * are wrapped twice, once tagged video/mp4 and once audio/mp4, and both go into one DrmLicense.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.drm.DrmLicense;
import com.branovex.android.network.RequestPropertiesFactory;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

final class SsDrmInfoLoader implements PlayerFactory.DrmLicenseFetcher {
    @Override
    public final DrmLicense fetchLicense(final String url, final boolean flag, final RequestPropertiesFactory requestPropertiesFactory) throws IOException {
        DrmInitData initDataAudio;
        SsManifest manifest = SsDrmInfoLoader.parseManifest(url, requestPropertiesFactory.createDataSource());
        DrmInitData initDataVideo = null;

        SsManifest.ProtectionElement protectionElement = manifest.protectionElement;
        // Without a protection element, both init data values stay null in the returned license.
        if (protectionElement != null) {
            DrmInitData.SchemeData[] schemeDataVideo = new DrmInitData.SchemeData[1];
            // Audio and video get separate DrmInitData objects built from identical scheme data,
            // differing only in MIME type.
            schemeDataVideo[0] = new DrmInitData.SchemeData(manifest.protectionElement.uuid, "video/mp4", manifest.protectionElement.data);
            initDataVideo = new DrmInitData(schemeDataVideo);
            DrmInitData.SchemeData[] schemeDataAudio = new DrmInitData.SchemeData[1];
            schemeDataAudio[0] = new DrmInitData.SchemeData(manifest.protectionElement.uuid, "audio/mp4", manifest.protectionElement.data);
            initDataAudio = new DrmInitData(schemeDataAudio);
        } else {
            initDataAudio = null;
        }
        return new DrmLicense(initDataVideo, initDataAudio);
    }

    private static SsManifest parseManifest(final String url, final DataSource dataSource) throws IOException {
        DataSourceInputStream stream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(url)));
        try {
            // Opening first makes the data source resolve the request, so getUri below gives the
            // URI actually read, which can differ from the input after a redirect.
            stream.open();
            return new SsManifestParser().parse(dataSource.getUri(), stream);
        } finally {
            // Closing in finally releases the data source even when opening or parsing throws.
            stream.close();
        }
    }
}
