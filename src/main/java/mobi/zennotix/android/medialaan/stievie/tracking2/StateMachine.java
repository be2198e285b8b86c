/*
 * Base for tracking state machines: the current TrackingState chooses the next state for each
 * event. A null choice is logged as an invalid transition and the current state is kept.
 * transition is synchronized, so one machine handles only one event at a time.
 */
package mobi.zennotix.android.medialaan.stievie.tracking2;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;

public abstract class StateMachine {

    protected TrackingState state;

    /**
     * The subclass hook runs inside this constructor, before subclass field initialisers, so
     * createInitialState must not depend on subclass fields.
     */
    public StateMachine() {
        state = createInitialState();
    }

    protected abstract TrackingState createInitialState();

    public synchronized void transition(TimedEvent event) {
        // With a null state, as FullscreenStateMachine returns, this method does nothing.
        if (state != null) {
            TrackingState nextState = state.nextState(event);
            if (nextState != null) {
                Logger.verbose(getClass().getName(), "transition from " + state.getClass().getSimpleName()
                        + " to " + nextState.getClass().getSimpleName()
                        + " with " + event.getClass().getSimpleName());
                state = nextState;
            } else {
                Logger.error(getClass().getName(), "INVALID transition: " + state.getClass().getSimpleName() + " with " + event.getClass().getSimpleName());
            }
        }
    }
}
