package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's MediaChunk (a media chunk). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class MediaChunk extends Chunk {

    public final long chunkIndex;

    public MediaChunk(com.google.android.exoplayer2.upstream.DataSource dataSource,
                      com.google.android.exoplayer2.upstream.DataSpec dataSpec,
                      com.google.android.exoplayer2.Format trackFormat, int trackSelectionReason,
                      Object trackSelectionData, long startTimeUs, long endTimeUs, long chunkIndex) {
        super(dataSource, dataSpec, com.google.android.exoplayer2.C.DATA_TYPE_MEDIA, trackFormat,
                trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs);
        this.chunkIndex = chunkIndex;
    }

    public long getNextChunkIndex() {
        return chunkIndex + 1;
    }
}
