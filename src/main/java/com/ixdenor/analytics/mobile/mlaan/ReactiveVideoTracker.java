package com.ixdenor.analytics.mobile.mlaan;

import android.view.View;

import java.util.Map;

/**
 * Tracks one video ad whose playback events the caller dispatches as they happen.
 */
public interface ReactiveVideoTracker {
    /**
     * Starts tracking an ad, described by its ad ids, of the given duration in milliseconds,
     * playing in the given view. Returns whether tracking started.
     */
    boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view);

    void dispatchEvent(MoatAdEvent event);

    /** The ad now plays in another view. */
    void changeTargetView(View view);

    void stopTracking();
}
