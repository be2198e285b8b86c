/*
 * Callbacks for tracking that started, failed to start, or stopped.
 */
package com.ixdenor.analytics.mobile.mlaan;

public interface TrackerListener {
    void onTrackingFailedToStart(String str);

    void onTrackingStarted(String str);

    void onTrackingStopped(String str);
}
