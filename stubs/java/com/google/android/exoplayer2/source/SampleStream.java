package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's SampleStream (a stream of samples). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface SampleStream {

    boolean isReady();

    void maybeThrowError() throws java.io.IOException;

    /** Stops the load that feeds the stream. */
    void cancelLoading();
}
