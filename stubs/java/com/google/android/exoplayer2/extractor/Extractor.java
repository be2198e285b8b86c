package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's Extractor (a container extractor). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface Extractor {

    int RESULT_CONTINUE = 0;
    int RESULT_SEEK = 1;
    int RESULT_END_OF_INPUT = com.google.android.exoplayer2.C.RESULT_END_OF_INPUT;

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws java.io.IOException, InterruptedException;

    void seek(long position, long timeUs);

    void release();
}
