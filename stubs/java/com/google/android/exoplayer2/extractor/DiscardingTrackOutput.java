package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2's DummyTrackOutput: skips the sample data it is given.
 */
public final class DiscardingTrackOutput implements TrackOutput {
    @Override
    public void format(Format format) {
    }

    @Override
    public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        int skipped = input.skip(length);
        if (skipped == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT) {
            if (allowEndOfInput) {
                return com.google.android.exoplayer2.C.RESULT_END_OF_INPUT;
            }
            throw new java.io.EOFException();
        }
        return skipped;
    }

    @Override
    public void sampleData(ParsableByteArray data, int length) {
        data.skipBytes(length);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
    }
}
