package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's ChunkHolder (holds the next chunk). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class ChunkHolder {

    public Chunk chunk;
    public boolean endOfStream;

    public void clear() {
        chunk = null;
        endOfStream = false;
    }
}
