package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's InitializationChunk (an initialization chunk). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class InitializationChunk extends Chunk {

    private final ChunkExtractorWrapper extractorWrapper;
    private volatile boolean loadCanceled;
    private volatile long bytesLoaded;

    public InitializationChunk(com.google.android.exoplayer2.upstream.DataSource dataSource,
                               com.google.android.exoplayer2.upstream.DataSpec dataSpec,
                               com.google.android.exoplayer2.Format trackFormat, int trackSelectionReason,
                               Object trackSelectionData, ChunkExtractorWrapper extractorWrapper) {
        super(dataSource, dataSpec, com.google.android.exoplayer2.C.DATA_TYPE_MEDIA_INITIALIZATION, trackFormat,
                trackSelectionReason, trackSelectionData, com.google.android.exoplayer2.C.TIME_UNSET,
                com.google.android.exoplayer2.C.TIME_UNSET);
        this.extractorWrapper = extractorWrapper;
    }

    @Override
    public void cancelLoad() {
        loadCanceled = true;
    }

    /** Runs the extractor over the initialization data so that it reports the formats. */
    @Override
    public void load() throws java.io.IOException, InterruptedException {
        // Always opens the whole data spec; ExoPlayer opens only the part after the bytes already
        // loaded, so a canceled load resumes there.
        com.google.android.exoplayer2.upstream.DataSpec loadDataSpec = dataSpec;
        try {
            long length = dataSource.open(loadDataSpec);
            com.google.android.exoplayer2.extractor.ExtractorInput input =
                    new com.google.android.exoplayer2.extractor.DefaultExtractorInput(dataSource,
                            loadDataSpec.absoluteStreamPosition, length);
            if (bytesLoaded == 0) {
                extractorWrapper.init(new ChunkExtractorWrapper.TrackOutputProvider() {
                    @Override
                    public com.google.android.exoplayer2.extractor.TrackOutput track(int id, int type) {
                        return new com.google.android.exoplayer2.extractor.DiscardingTrackOutput();
                    }
                }, com.google.android.exoplayer2.C.TIME_UNSET, com.google.android.exoplayer2.C.TIME_UNSET);
            }
            int result = com.google.android.exoplayer2.extractor.Extractor.RESULT_CONTINUE;
            while (result == com.google.android.exoplayer2.extractor.Extractor.RESULT_CONTINUE && !loadCanceled) {
                // Null position holder here, where ExoPlayer passes a placeholder and rejects a
                // seek result.
                result = extractorWrapper.extractor.read(input, null);
            }
            bytesLoaded = input.getPosition() - dataSpec.absoluteStreamPosition;
        } finally {
            com.google.android.exoplayer2.util.Util.closeQuietly(dataSource);
        }
    }
}
