package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's MediaChunkIterator (iterates future chunks). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MediaChunkIterator {

    boolean isEnded();

    boolean next();

    com.google.android.exoplayer2.upstream.DataSpec getDataSpec();

    long getChunkStartTimeUs();

    long getChunkEndTimeUs();
}
