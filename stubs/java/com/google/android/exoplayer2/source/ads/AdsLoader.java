package com.google.android.exoplayer2.source.ads;

/**
 * Stand-in for ExoPlayer 2's AdsLoader (loads ads for a media source). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface AdsLoader {

    /** Frees the loader's resources. */
    void release();
}
