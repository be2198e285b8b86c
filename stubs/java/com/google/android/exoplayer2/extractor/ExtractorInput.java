package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's ExtractorInput (an extractor's input). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface ExtractorInput {

    int read(byte[] target, int offset, int length) throws java.io.IOException, InterruptedException;

    void readFully(byte[] target, int offset, int length) throws java.io.IOException, InterruptedException;

    /** Skips up to length bytes; C.RESULT_END_OF_INPUT at the end. */
    int skip(int length) throws java.io.IOException, InterruptedException;

    void skipFully(int length) throws java.io.IOException, InterruptedException;

    long getPosition();

    long getLength();
}
