package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's Chunk (a loadable chunk). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class Chunk {

    public final com.google.android.exoplayer2.upstream.DataSpec dataSpec;
    public final int type;
    public final com.google.android.exoplayer2.Format trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long startTimeUs;
    public final long endTimeUs;
    protected final com.google.android.exoplayer2.upstream.DataSource dataSource;

    public Chunk(com.google.android.exoplayer2.upstream.DataSource dataSource,
                 com.google.android.exoplayer2.upstream.DataSpec dataSpec, int type,
                 com.google.android.exoplayer2.Format trackFormat, int trackSelectionReason,
                 Object trackSelectionData, long startTimeUs, long endTimeUs) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.type = type;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    public final long getDurationUs() {
        return endTimeUs - startTimeUs;
    }

    /** Reads the chunk's data. */
    public abstract void load() throws java.io.IOException, InterruptedException;

    /**
     * Unlike ExoPlayer's Chunk, this class does not implement Loader.Loadable, though it declares
     * load and cancelLoad.
     */
    public abstract void cancelLoad();
}
