/*
 * Web ad tracker contract: attach or remove a TrackerListener, and start or stop tracking.
 */
package com.ixdenor.analytics.mobile.mlaan;

import android.app.Activity;

public interface WebAdTracker {
    @Deprecated
    void setActivity(Activity activity);

    void setListener(TrackerListener trackerListener);

    void removeListener();

    void startTracking();

    void stopTracking();
}
