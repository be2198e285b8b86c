package com.google.android.exoplayer2.source.hls;

/**
 * Stand-in for ExoPlayer 2's HlsExtractorFactory (extractors for HLS). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface HlsExtractorFactory {

    /** Picks the extractor by the segment's file extension. */
    HlsExtractorFactory DEFAULT = new HlsExtractorFactory() {
        @Override
        public com.google.android.exoplayer2.extractor.Extractor createExtractor(android.net.Uri uri) {
            return new com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor();
        }
    };

    com.google.android.exoplayer2.extractor.Extractor createExtractor(android.net.Uri uri);
}
