package com.google.android.exoplayer2.source.chunk;

/**
 * Stand-in for ExoPlayer 2's ChunkExtractorWrapper (wraps an extractor for chunks). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class ChunkExtractorWrapper {

    /** Gives the track outputs of the extractor. */
    public interface TrackOutputProvider {
        com.google.android.exoplayer2.extractor.TrackOutput track(int id, int type);
    }

    public final com.google.android.exoplayer2.extractor.Extractor extractor;
    private final int primaryTrackType;
    private final com.google.android.exoplayer2.Format primaryTrackManifestFormat;
    private final java.util.List<com.google.android.exoplayer2.Format> sampleFormats = new java.util.ArrayList<>();
    private TrackOutputProvider trackOutputProvider;
    private boolean extractorInitialized;

    public ChunkExtractorWrapper(com.google.android.exoplayer2.extractor.Extractor extractor, int primaryTrackType,
                                 com.google.android.exoplayer2.Format primaryTrackManifestFormat) {
        this.extractor = extractor;
        this.primaryTrackType = primaryTrackType;
        this.primaryTrackManifestFormat = primaryTrackManifestFormat;
    }

    /** The formats the extractor reported, or null before any. */
    public com.google.android.exoplayer2.Format[] getSampleFormats() {
        return sampleFormats.isEmpty() ? null : sampleFormats.toArray(new com.google.android.exoplayer2.Format[0]);
    }

    /** Connects the extractor to the provider's outputs; formats pass through here on their way. */
    public void init(final TrackOutputProvider trackOutputProvider, long startTimeUs, long endTimeUs) {
        this.trackOutputProvider = trackOutputProvider;
        if (!extractorInitialized) {
            extractor.init(new com.google.android.exoplayer2.extractor.ExtractorOutput() {
                @Override
                public com.google.android.exoplayer2.extractor.TrackOutput track(int id, int type) {
                    // Outputs come from the provider only when the extractor first asks for a
                    // track, so after a later init it keeps writing to the first provider's
                    // outputs; ExoPlayer's wrapper rebinds them to the new provider.
                    final com.google.android.exoplayer2.extractor.TrackOutput output =
                            ChunkExtractorWrapper.this.trackOutputProvider.track(id, type);
                    return new RecordingTrackOutput(output, type == primaryTrackType ? primaryTrackManifestFormat : null);
                }
            });
            extractorInitialized = true;
        } else {
            extractor.seek(0, startTimeUs == com.google.android.exoplayer2.C.TIME_UNSET ? 0 : startTimeUs);
        }
    }

    private final class RecordingTrackOutput implements com.google.android.exoplayer2.extractor.TrackOutput {
        private final com.google.android.exoplayer2.extractor.TrackOutput output;
        private final com.google.android.exoplayer2.Format manifestFormat;

        RecordingTrackOutput(com.google.android.exoplayer2.extractor.TrackOutput output,
                             com.google.android.exoplayer2.Format manifestFormat) {
            this.output = output;
            this.manifestFormat = manifestFormat;
        }

        @Override
        public void format(com.google.android.exoplayer2.Format format) {
            com.google.android.exoplayer2.Format sampleFormat = format;
            // ExoPlayer merges manifest information into each sample format; this stub swaps in
            // the whole manifest format, and only when the extracted format lacks DRM data that
            // the manifest format has.
            if (manifestFormat != null && format.drmInitData == null && manifestFormat.drmInitData != null) {
                sampleFormat = manifestFormat;
            }
            sampleFormats.add(sampleFormat);
            output.format(sampleFormat);
        }

        @Override
        public int sampleData(com.google.android.exoplayer2.extractor.ExtractorInput input, int length,
                              boolean allowEndOfInput) throws java.io.IOException, InterruptedException {
            return output.sampleData(input, length, allowEndOfInput);
        }

        @Override
        public void sampleData(com.google.android.exoplayer2.util.ParsableByteArray data, int length) {
            output.sampleData(data, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            output.sampleMetadata(timeUs, flags, size, offset, cryptoData);
        }
    }
}
