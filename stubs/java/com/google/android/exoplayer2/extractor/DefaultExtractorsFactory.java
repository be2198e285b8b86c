package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's DefaultExtractorsFactory (the default extractors). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DefaultExtractorsFactory {

    /** The extractors tried in turn on progressive media. */
    public Extractor[] createExtractors() {
        return new Extractor[] {
                new com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor(),
                new com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor()
        };
    }
}
