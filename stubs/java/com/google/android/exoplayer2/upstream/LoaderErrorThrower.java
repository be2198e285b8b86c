package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's LoaderErrorThrower (rethrows load errors). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface LoaderErrorThrower {

    void maybeThrowError() throws java.io.IOException;

    /** Never throws. */
    final class Dummy implements LoaderErrorThrower {
        @Override
        public void maybeThrowError() {
        }
    }
}
