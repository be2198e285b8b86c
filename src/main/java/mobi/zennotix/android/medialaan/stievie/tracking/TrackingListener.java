/*
 * Defines the callbacks through which MainTracker hands playback, seek, ad and device reports to
 * each tracker, in the order the trackers were added. Callbacks that take a TimedEvent get the
 * player event itself, so a tracker can read the event's time from it, as GemiusPlayerTracker does
 * with getSeconds().
 */
package mobi.zennotix.android.medialaan.stievie.tracking;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ViewedPercentageEvent;

/**
 * Receives the playback reports of {@link MainTracker}. Every callback does nothing unless a
 * tracker overrides it, so each tracker implements only what it reports.
 */
public interface TrackingListener {

    /**
     * Where an ad slot sits in the content.
     */
    enum AdPosition {
        PREROLL,
        MIDROLL,
        POSTROLL
    }

    // session

    default void onSessionStart() {
    }

    /**
     * MainTracker.handleEvent calls this for a FINISHED event; PreparingState sends FINISHED there
     * through handleTimedEvent.
     */
    default void onSessionEnd() {
    }

    default void onPlay(TimedEvent event) {
    }

    /**
     * Called from MainTracker.notifyPlaying with no event, so a tracker that needs a position must
     * keep the last one it saw.
     */
    default void onPlaying() {
    }

    default void onPause(TimedEvent event) {
    }

    default void onUnpause(TimedEvent event) {
    }

    default void onResume(TimedEvent event) {
    }

    /**
     * MainTracker.notifyStop passes on the STOP event; AdSlotState and PreparingState both do so
     * just before moving to EndedState.
     */
    default void onStop(TimedEvent event) {
    }

    default void onClose(TimedEvent event) {
    }

    default void onVideoCompleted(TimedEvent event) {
    }

    default void onReplay(TimedEvent event) {
    }

    default void onPartStart(TimedEvent event) {
    }

    default void onViewedPercentage(ViewedPercentageEvent event) {
    }

    default void onProgress() {
    }

    default void onBuffer() {
    }

    default void onFlush() {
    }

    default void onRelease() {
    }

    // seeking

    default void onSeekStart(TimedEvent event) {
    }

    /**
     * Called from MainTracker.notifySeekStopped with the event that ended the seek.
     */
    default void onSeekEnd(TimedEvent event) {
    }

    default void onSeekReady() {
    }

    default void onResumeAfterSeek(TimedEvent event) {
    }

    // ads

    default void onSlotStarted(AdPosition position, long startPosition) {
    }

    default void onAdLoaded(String extension) {
    }

    /**
     * The duration is the value of the AD_STARTED DoubleValueEvent; MainTracker sets adPlaying to
     * true before it calls this.
     */
    default void onAdStarted(double duration) {
    }

    default void onAdClicked() {
    }

    default void onAdCompleted() {
    }

    default void onResumeAfterSlot(TimedEvent event) {
    }

    // device and screen

    default void onMuted() {
    }

    default void onUnmuted() {
    }

    default void onEnterFullscreen() {
    }

    default void onExitFullscreen() {
    }

    default void onToBackground(TimedEvent event) {
    }

    default void onToForeground(TimedEvent event) {
    }

    default void onStartCasting() {
    }
}
