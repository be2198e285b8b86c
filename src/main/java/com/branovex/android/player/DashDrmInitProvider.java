/*
 * Finds the DRM initialization data needed to request a license for a DASH stream. fetchLicense
 * downloads and parses the manifest at the given URL and looks only at its first period. It takes
 * the DRM data declared on the first representation of the video and audio adaptation sets. Only
 * if neither has any does it download each representation's initialization segment and read the
 * DRM data from the first sample format the container extractor reports. All requests share one
 * data source built from the request factory. The video and audio results, either of which may be
 * null, are wrapped in a DrmLicense.
 */
package com.branovex.android.player;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmLicense;
import com.branovex.android.network.RequestPropertiesFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

final class DashDrmInitProvider implements PlayerFactory.DrmLicenseFetcher {

    private final int mode;

    DashDrmInitProvider() {
        this.mode = 0;
    }

    @Override
    public DrmLicense fetchLicense(String url, boolean isOffline, RequestPropertiesFactory factory) throws IOException, InterruptedException {
        // The same data source serves the manifest request and any initialization-segment
        // requests, so the factory's request properties apply to all of them.
        DataSource dataSource = factory.createDataSource();
        DashManifest manifest = parseManifest(url, isOffline, dataSource);

        DrmInitData init1 = null;
        DrmInitData init2 = null;

        int periodCount = manifest.getPeriodCount();
        // A manifest with no periods yields a DrmLicense holding two nulls.
        if (periodCount > 0) {
            Period period = manifest.getPeriod(0);
            init1 = getDrmInitDataFromPeriod(period, C.TRACK_TYPE_VIDEO);
            init2 = getDrmInitDataFromPeriod(period, C.TRACK_TYPE_AUDIO);
            if (init1 == null && init2 == null) {
                //no requested drmInitData in manifest -> get it from remote
                init1 = getDrmInitDataFromRemote(dataSource, period, C.TRACK_TYPE_VIDEO);
                init2 = getDrmInitDataFromRemote(dataSource, period, C.TRACK_TYPE_AUDIO);
            }
        }
        return new DrmLicense(init1, init2);
    }

    /**
     * Returns the manifest-declared DRM data of the first representation in the period's first
     * adaptation set of the given type. It returns null when there is no such set, the set is
     * empty, or the format declares no DRM data.
     */
    @Nullable
    private static DrmInitData getDrmInitDataFromPeriod(Period period, int trackType) {
        int adaptationSetIndex = period.getAdaptationSetIndex(trackType);
        if (adaptationSetIndex != C.INDEX_UNSET) {
            AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
            if (!adaptationSet.representations.isEmpty()) {
                return adaptationSet.representations.get(0).format.drmInitData;
            }
        }
        return null;
    }

    /**
     * Uses the same selection as getDrmInitDataFromPeriod, but reads the DRM data from the
     * representation's downloaded initialization segment instead of the manifest, so it may cost a
     * network request.
     */
    @Nullable
    private static DrmInitData getDrmInitDataFromRemote(DataSource dataSource, Period period, int trackType)
            throws IOException, InterruptedException {
        int adaptationSetIndex = period.getAdaptationSetIndex(trackType);
        if (adaptationSetIndex != C.INDEX_UNSET) {
            AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
            if (!adaptationSet.representations.isEmpty()) {
                Representation representation = adaptationSet.representations.get(0);
                Format sampleFormat = loadInitializationFormat(dataSource, trackType, representation);
                if (sampleFormat != null) {
                    return sampleFormat.drmInitData;
                }
            }
        }
        return null;
    }

    /**
     * The finally block closes the stream even when parsing throws. Parsing uses
     * dataSource.getUri(), which after opening is the URI data is actually read from, so a
     * redirected manifest resolves relative URLs against its final location.
     */
    private static DashManifest parseManifest(String drmLicenseUrl, boolean isOffline, DataSource dataSource)
            throws IOException {
        DataSourceInputStream dataSourceInputStream = new DataSourceInputStream(dataSource,
                new DataSpec(Uri.parse(drmLicenseUrl)));
        DashManifest manifest;
        try {
            dataSourceInputStream.open();
            manifest = new CustomDashManifestParser(PlayerSDK.offlineMode, isOffline).parse(dataSource.getUri(), dataSourceInputStream);
        } finally {
            dataSourceInputStream.close();
        }
        return manifest;
    }

    @Nullable
    private static Format loadInitializationFormat(DataSource dataSource, int trackType, Representation representation)
            throws IOException, InterruptedException {
        // A representation without an initialization URI returns null without any request.
        RangedUri initializationUri = representation.getInitializationUri();
        if (initializationUri != null) {
            // The manifest's byte range (start and length) limits the request, and the
            // representation's cache key lets a cache serve it.
            DataSpec initDataSpec = new DataSpec(initializationUri.resolveUri(representation.baseUrl),
                    initializationUri.start, initializationUri.length, representation.getCacheKey());
            ChunkExtractorWrapper extractorWrapper = createChunkExtractor(trackType, representation.format);
            // Loading the chunk feeds the segment bytes through the extractor, which fills the
            // wrapper's sample formats; load blocks until it finishes, hence InterruptedException.
            new InitializationChunk(dataSource, initDataSpec, representation.format, C.SELECTION_REASON_UNKNOWN, null, extractorWrapper).load();
            if (extractorWrapper.getSampleFormats() != null &&
                    extractorWrapper.getSampleFormats().length > 0) {
                return extractorWrapper.getSampleFormats()[0];
            }
        }
        return null;
    }

    /**
     * Picks the Matroska extractor for WebM containers and fragmented MP4 otherwise; for example,
     * video/webm or audio/webm selects Matroska, and video/mp4 selects fragmented MP4.
     */
    private static ChunkExtractorWrapper createChunkExtractor(int trackType, Format format) {
        String mimeType = format.containerMimeType;
        boolean isWebm = mimeType.startsWith(MimeTypes.VIDEO_WEBM) ||
                mimeType.startsWith(MimeTypes.AUDIO_WEBM);
        Extractor extractor = isWebm ? new MatroskaExtractor() : new FragmentedMp4Extractor();
        return new ChunkExtractorWrapper(extractor, trackType, format);
    }

}
