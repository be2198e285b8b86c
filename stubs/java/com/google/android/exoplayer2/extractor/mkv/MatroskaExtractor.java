package com.google.android.exoplayer2.extractor.mkv;

/**
 * Stand-in for ExoPlayer 2's MatroskaExtractor (the Matroska/WebM extractor). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class MatroskaExtractor implements com.google.android.exoplayer2.extractor.Extractor {

    private com.google.android.exoplayer2.extractor.ExtractorOutput output;

    @Override
    public void init(com.google.android.exoplayer2.extractor.ExtractorOutput output) {
        this.output = output;
    }

    /** Skips the input: no Matroska elements are read in the stand-in, so no tracks are reported. */
    @Override
    public int read(com.google.android.exoplayer2.extractor.ExtractorInput input,
                    com.google.android.exoplayer2.extractor.PositionHolder seekPosition)
            throws java.io.IOException, InterruptedException {
        int skipped = input.skip(4096);
        return skipped == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT ? RESULT_END_OF_INPUT : RESULT_CONTINUE;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
