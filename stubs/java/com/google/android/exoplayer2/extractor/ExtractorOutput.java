package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's ExtractorOutput: gives an extractor one output per track.
 */
public interface ExtractorOutput {
    TrackOutput track(int id, int type);
}
