package mobi.zennotix.android.medialaan.stievie.tracking2;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.position.PositionEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.mute.MuteCheckState;

/**
 * Special state machine for content tracking.
 * It ignores all events that are not {@link PositionEvent}.
 * The initial state is {@link MuteCheckState}.
 */
public final class ContentStateMachine extends StateMachine {

    @Override
    protected final TrackingState createInitialState() {
        // Content tracking always starts in the mute check, not in play.
        return new MuteCheckState();
    }

    @Override
    public final synchronized void transition(TimedEvent event) {
        // Only position events, including subclasses, reach the state chain. Player and fullscreen
        // events are dropped here without logging.
        if (event instanceof PositionEvent) {
            super.transition(event);
        }
    }
}
