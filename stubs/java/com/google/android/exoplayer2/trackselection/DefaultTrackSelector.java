package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (the default track selector). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class DefaultTrackSelector {

    private DefaultTrackSelector() {
    }

    /**
     * The largest size of a video of videoWidth x videoHeight that fits the viewport, keeping
     * the aspect ratio; with orientationMayChange, the viewport may be turned to fit better.
     */
    public static android.graphics.Point getMaxVideoSizeInViewport(boolean orientationMayChange, int viewportWidth,
                                                                   int viewportHeight, int videoWidth, int videoHeight) {
        if (orientationMayChange && ((videoWidth > videoHeight) != (viewportWidth > viewportHeight))) {
            int swap = viewportWidth;
            viewportWidth = viewportHeight;
            viewportHeight = swap;
        }
        if (videoWidth * viewportHeight >= videoHeight * viewportWidth) {
            return new android.graphics.Point(viewportWidth, (int) Math.ceil((double) viewportWidth * videoHeight / videoWidth));
        } else {
            return new android.graphics.Point((int) Math.ceil((double) viewportHeight * videoWidth / videoHeight), viewportHeight);
        }
    }
}
