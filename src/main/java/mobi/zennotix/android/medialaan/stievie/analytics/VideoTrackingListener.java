/*
 * Turns each playback, ad and player-state callback into a fixed action string and passes it to
 * track, which logs one Firebase event per call. The label and stream type are read from the
 * MainTracker singleton when the callback arrives, not from the callback's arguments. So they
 * describe whatever video the tracker holds at that moment. Only the viewed percentage and the ad
 * slot position are taken from the arguments.
 */
package mobi.zennotix.android.medialaan.stievie.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ViewedPercentageEvent;

/**
 * Reports what happens during playback to Firebase Analytics as "video" events: the action, the
 * current video's label and the stream type (the same form as FirebaseAnalyticsHelper's video
 * events).
 */
public final class VideoTrackingListener implements TrackingListener {

    private static final String CATEGORY = "video";

    /**
     * Used only to look up the FirebaseAnalytics instance on each track call.
     */
    private final Context context;

    public VideoTrackingListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPlay(TimedEvent event) {
        track("play");
    }

    @Override
    public void onPause(TimedEvent event) {
        track("pause");
    }

    @Override
    public void onResume(TimedEvent event) {
        track("resume");
    }

    @Override
    public void onStop(TimedEvent event) {
        track("stop");
    }

    @Override
    public void onVideoCompleted(TimedEvent event) {
        track("complete");
    }

    @Override
    public void onViewedPercentage(ViewedPercentageEvent event) {
        // For example, a percentage of 50 gives the action "viewed_50".
        track("viewed_" + event.percentage);
    }

    @Override
    public void onSeekStart(TimedEvent event) {
        track("seek");
    }

    @Override
    public void onSlotStarted(AdPosition position, long adId) {
        // The position's constant name is lowercased and appended. A null position would throw
        // here. adId is not sent.
        track("ad_slot_" + position.name().toLowerCase());
    }

    @Override
    public void onAdStarted(double duration) {
        // The duration is not sent; only the action is recorded.
        track("ad_start");
    }

    @Override
    public void onAdClicked() {
        track("ad_click");
    }

    @Override
    public void onAdCompleted() {
        track("ad_complete");
    }

    @Override
    public void onMuted() {
        track("mute");
    }

    @Override
    public void onUnmuted() {
        track("unmute");
    }

    @Override
    public void onEnterFullscreen() {
        track("fullscreen_enter");
    }

    @Override
    public void onExitFullscreen() {
        track("fullscreen_exit");
    }

    @Override
    public void onStartCasting() {
        track("chromecast");
    }

    private void track(String action) {
        MainTracker tracker = MainTracker.getInstance();
        Bundle params = new Bundle();
        params.putString("action", action);
        // instanceof is false for a null currentVideo as well. In that case, or for a
        // non-trackable video, the event carries no label.
        if (tracker.currentVideo instanceof TrackableVideoObject) {
            params.putString("label", ((TrackableVideoObject) tracker.currentVideo).getGaLabel());
        }
        // String.valueOf turns a null reference into the text "null", so the stream_type key is
        // always present.
        params.putString("stream_type", String.valueOf(tracker.streamType));
        // CATEGORY is the event name, so every action shares the one "video" event and differs
        // only in its parameters.
        FirebaseAnalytics.getInstance(context).logEvent(CATEGORY, params);
    }
}
