/*
 * Callback receiving the video event type a tracker reports.
 */
package com.ixdenor.analytics.mobile.mlaan;

public interface VideoTrackerListener {
    void onVideoEventReported(MoatAdEventType moatAdEventType);
}
