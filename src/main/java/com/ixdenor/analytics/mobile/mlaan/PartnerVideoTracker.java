/*
 * Records the events of one ad per tracking run for a partner. trackVideoAd opens a run only when
 * MoatAnalytics.start has set the shared SdkState to ENABLED and no run is open; it copies the ids
 * and clears the events of the previous run. dispatchEvent then stores each event, filling a
 * missing playhead from defaultPlayhead, and a complete, stopped or skipped event closes the run
 * through stopTracking. Every public method is synchronized on the tracker, so the tracking flag
 * and the event list are read and changed under one lock.
 */
package com.ixdenor.analytics.mobile.mlaan;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video tracker of one partner: it keeps the tracked ad (ids, duration, view) and the events
 * dispatched for it while tracking runs, with their playheads resolved. Tracking ends with
 * stopTracking or with a complete, stopped or skipped event.
 */
class PartnerVideoTracker implements ReactiveVideoTracker {
    private final String partnerCode;
    private Map<String, String> adIds;
    private Integer duration;
    /**
     * Held weakly, so the tracker does not keep a detached view from being collected; it starts
     * empty.
     */
    private WeakReference<View> targetView = new WeakReference<>(null);
    private final List<MoatAdEvent> events = new ArrayList<>();
    private boolean tracking;

    PartnerVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    @Override
    public synchronized boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        if (SdkState.getInstance().status != SdkState.SdkStatus.ENABLED) {
            LogHelper.log(Log.DEBUG, "VideoTracker", this, "Moat Analytics is off, not tracking");
            return false;
        }
        if (tracking) {
            LogHelper.log(Log.DEBUG, "VideoTracker", this, "Already tracking an ad");
            return false;
        }
        this.adIds = new HashMap<>(adIds);
        this.duration = duration;
        this.targetView = new WeakReference<>(view);
        // Clearing here, not in stopTracking, keeps the last run's events until the next ad, and
        // lets the playhead fallback see only this ad's events.
        this.events.clear();
        this.tracking = true;
        LogHelper.log(Log.DEBUG, "VideoTracker", this, "Tracking ad for partner " + partnerCode + ", duration " + duration + " ms");
        return true;
    }

    @Override
    public synchronized void dispatchEvent(MoatAdEvent event) {
        if (!tracking) {
            LogHelper.log(Log.DEBUG, "VideoTracker", this, "Not tracking, event dropped: " + event);
            return;
        }
        MoatAdEvent resolved = event;
        // equals on the boxed value: only a playhead equal to Integer.MIN_VALUE is resolved, while
        // a null playhead is stored as null.
        if (MoatAdEvent.DEFAULT_TRANSFORM.equals(event.adPlayhead)) {
            resolved = new MoatAdEvent(event.eventType, defaultPlayhead(event.eventType));
        }
        events.add(resolved);
        LogHelper.log(Log.DEBUG, "VideoTracker", this, "Event " + resolved);
        switch (event.eventType) {
            case AD_EVT_COMPLETE:
            case AD_EVT_STOPPED:
            case AD_EVT_SKIPPED:
                stopTracking();
                break;
            default:
                break;
        }
    }

    /** The playhead an event stands at when none is given. */
    private Integer defaultPlayhead(MoatAdEventType type) {
        // A null duration counts as 0, so every derived playhead is then 0. With 10 ms the third
        // quartile is 10 * 3 / 4 = 7, where dividing first would give 6.
        int length = duration == null ? 0 : duration;
        switch (type) {
            case AD_EVT_FIRST_QUARTILE:
                return length / 4;
            case AD_EVT_MID_POINT:
                return length / 2;
            case AD_EVT_THIRD_QUARTILE:
                return length * 3 / 4;
            case AD_EVT_COMPLETE:
                return length;
            case AD_EVT_START:
                return 0;
            default:
                // Pause, play, stop and skip can happen anywhere: the last known playhead.
                for (int i = events.size() - 1; i >= 0; i--) {
                    if (events.get(i).adPlayhead != null) {
                        return events.get(i).adPlayhead;
                    }
                }
                return 0;
        }
    }

    @Override
    public synchronized void changeTargetView(View view) {
        targetView = new WeakReference<>(view);
    }

    @Override
    public synchronized void stopTracking() {
        if (tracking) {
            tracking = false;
            LogHelper.log(Log.DEBUG, "VideoTracker", this, "Stopped tracking after " + events.size() + " events");
        }
    }
}
