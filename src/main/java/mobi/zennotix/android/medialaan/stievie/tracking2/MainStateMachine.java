/*
 * Main player state machine that starts in PlayState. Background and foreground events go straight
 * to every MainTracker listener, and next-in-list is only logged; none of these three changes the
 * state. Every other PlayerEvent goes through the base state transition. Events that are not
 * PlayerEvents fall through every branch and are dropped.
 */
package mobi.zennotix.android.medialaan.stievie.tracking2;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.NextInListEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ToBackgroundEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ToForegroundEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.EndedState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.IgnoredState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.PlayState;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;

public final class MainStateMachine extends StateMachine {

    /**
     * Also the state restored whenever a transition ends in an ignored or ended state.
     */
    @Override
    protected final TrackingState createInitialState() {
        return new PlayState();
    }

    @Override
    public final synchronized void transition(TimedEvent event) {
        // Tested before the PlayerEvent branch because these three are PlayerEvents too and would
        // otherwise reach the state logic.
        if (event instanceof NextInListEvent) {
            MainTracker tracker = MainTracker.getInstance();
            Logger.verbose("MainTracker", "nextInList");
            // listeners get no callback for next in list
            for (Object o : tracker.listeners) {}
        } else if (event instanceof ToBackgroundEvent) {
            MainTracker tracker = MainTracker.getInstance();
            Logger.verbose("MainTracker", "to_background");
            for (TrackingListener listener : tracker.listeners) {
                // The event is passed on unchanged, so listeners get its time in milliseconds.
                listener.onToBackground(event);
            }
        } else if (event instanceof ToForegroundEvent) {
            MainTracker tracker = MainTracker.getInstance();
            Logger.verbose("MainTracker", "to_foreground");
            for (TrackingListener listener : tracker.listeners) {
                listener.onToForeground(event);
            }
        } else if (event instanceof PlayerEvent) {
            // Picks the next state, or logs an invalid transition and keeps the current one.
            super.transition(event);

            // Runs after every PlayerEvent, including invalid ones, so the machine never rests in
            // IgnoredState or EndedState; the next event is handled from a fresh PlayState.
            if (state instanceof IgnoredState || state instanceof EndedState) {
                state = new PlayState();
            }
        }
    }
}
