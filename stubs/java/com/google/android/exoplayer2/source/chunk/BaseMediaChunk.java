package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's BaseMediaChunk (a media chunk with output). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class BaseMediaChunk extends MediaChunk {

    private final java.util.concurrent.atomic.AtomicBoolean canceled = new java.util.concurrent.atomic.AtomicBoolean();
    private volatile long bytesLoaded;

    public BaseMediaChunk(com.google.android.exoplayer2.upstream.DataSource dataSource,
                          com.google.android.exoplayer2.upstream.DataSpec dataSpec,
                          com.google.android.exoplayer2.Format trackFormat, int trackSelectionReason,
                          Object trackSelectionData, long startTimeUs, long endTimeUs, long chunkIndex) {
        super(dataSource, dataSpec, trackFormat, trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs,
                chunkIndex);
    }

    /** Reads the whole chunk through its data source, counting the bytes. */
    @Override
    public void load() throws java.io.IOException, InterruptedException {
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[16 * 1024];
            int read = 0;
            while (read != com.google.android.exoplayer2.C.RESULT_END_OF_INPUT && !canceled.get()) {
                read = dataSource.read(buffer, 0, buffer.length);
                if (read > 0) {
                    bytesLoaded += read;
                }
            }
        } finally {
            com.google.android.exoplayer2.util.Util.closeQuietly(dataSource);
        }
    }

    @Override
    public void cancelLoad() {
        canceled.set(true);
    }

    public long bytesLoaded() {
        return bytesLoaded;
    }
}
