/*
 * Reads the start of a fragmented MP4 stream only to get the DRM init data from the first track
 * format the extractor reports. fetchLicense drives a FragmentedMp4Extractor through a
 * ChunkExtractorWrapper with this object as the output for every track. format() records the
 * reported format in a field that fetchLicense resets and reads, and the sample callbacks keep no
 * data. The result is a DrmLicense built from that init data, or from null when no format was
 * seen.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.network.RequestPropertiesFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

final class ExtractorTrackOutput implements TrackOutput, ChunkExtractorWrapper.TrackOutputProvider, PlayerFactory.DrmLicenseFetcher {

    private Format format;

    @Override
    public com.branovex.android.drm.DrmLicense fetchLicense(String url, boolean isActive, RequestPropertiesFactory factory) throws IOException, InterruptedException {
        DataSource dataSource = factory.createDataSource();
        // Reading starts at byte 0 of the url and runs to the end of the resource.
        DataSpec dataSpec = new DataSpec(Uri.parse(url), 0);
        ChunkExtractorWrapper extractor = new ChunkExtractorWrapper(new FragmentedMp4Extractor(), 2,
                Format.createContainerFormat(null, null, MimeTypes.VIDEO_MP4, null, null, Format.NO_VALUE, 0, null));

        // Cleared first so a format left from an earlier fetch on this instance cannot end the
        // loop at once.
        this.format = null;
        int result = 0;
        try {
            long position = dataSpec.absoluteStreamPosition;
            ExtractorInput extractorInput = new DefaultExtractorInput(dataSource, position, dataSource.open(dataSpec));
            extractor.init(this, C.TIME_UNSET, C.TIME_UNSET);
            // read until the first format carrying the DRM init data is reported
            while (result == 0 && format == null) {
                // The loop ends when read returns nonzero, such as at end of input, or once
                // format() has stored a format; if the stream ends first, the license gets null
                // init data.
                result = extractor.extractor.read(extractorInput, null);
            }
        } finally {
            // The data source is closed whether extraction ends normally or throws.
            Util.closeQuietly(dataSource);
        }

        DrmInitData drmInitData = format != null ? format.drmInitData : null;
        return new com.branovex.android.drm.DrmLicense(drmInitData, null);
    }

    @Override
    public void format(Format format) {
        this.format = format;
    }

    @Override
    public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) {
        return length;
    }

    @Override
    public void sampleData(ParsableByteArray data, int length) {

    }

    @Override
    public void sampleMetadata(long timeUs, @C.BufferFlags int flags, int size, int offset, TrackOutput.CryptoData cryptoData) {

    }

    @Override
    public TrackOutput track(int id, int type) {
        // Every track id and type maps to this single output, so the first format of any track
        // ends the read.
        return this;
    }
}
