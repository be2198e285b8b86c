package com.google.android.exoplayer2.decoder;

/**
 * Stand-in for ExoPlayer 2's DecoderCounters (decoder statistics). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DecoderCounters {

    public int decoderInitCount;
    public int decoderReleaseCount;
    public int inputBufferCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
    public int maxConsecutiveDroppedBufferCount;

    /** Makes the counters visible to other threads. */
    public synchronized void ensureUpdated() {
    }
}
