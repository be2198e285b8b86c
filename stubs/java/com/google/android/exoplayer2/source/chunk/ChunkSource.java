package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's ChunkSource (provides chunks). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface ChunkSource {

    void maybeThrowError() throws java.io.IOException;

    /** Puts the chunk that follows the queue in out, or sets out.endOfStream. */
    void getNextChunk(long playbackPositionUs, long loadPositionUs, java.util.List<? extends MediaChunk> queue,
                      ChunkHolder out);

    void onChunkLoadCompleted(Chunk chunk);
}
