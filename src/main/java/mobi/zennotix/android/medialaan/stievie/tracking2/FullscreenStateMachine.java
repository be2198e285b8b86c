/*
 * State machine with no TrackingState of its own: on each FullscreenEvent it sets MainTracker's
 * fullscreen flag, logs, and calls every tracker listener's enter or exit fullscreen callback.
 * Other events are ignored. Because transition is overridden, the base class's state logic is
 * never used.
 */
package mobi.zennotix.android.medialaan.stievie.tracking2;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.fullscreen.FullscreenEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;

public final class FullscreenStateMachine extends StateMachine {

    /**
     * No initial state; the overridden transition never reads it.
     */
    @Override
    protected final TrackingState createInitialState() {
        return null;
    }

    @Override
    public final synchronized void transition(TimedEvent event) {
        if (event instanceof FullscreenEvent) {
            // True enters fullscreen and returns early, so the exit code below runs only for
            // false.
            if (((FullscreenEvent) event).fullscreen) {
                MainTracker tracker = MainTracker.getInstance();
                Logger.verbose("MainTracker", "enterfullscreen");
                // The flag is set before listeners run, so a listener reading tracker.fullscreen
                // already sees the new value.
                tracker.fullscreen = true;
                for (TrackingListener listener : tracker.listeners) {
                    listener.onEnterFullscreen();
                }
                return;
            }
            MainTracker tracker = MainTracker.getInstance();
            Logger.verbose("MainTracker", "exitfullscreen");
            tracker.fullscreen = false;
            for (TrackingListener listener : tracker.listeners) {
                listener.onExitFullscreen();
            }
        }
    }
}
