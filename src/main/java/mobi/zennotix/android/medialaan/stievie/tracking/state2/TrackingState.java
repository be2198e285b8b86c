/*
 * Common root of the playback and mute state machines. Each state maps a TimedEvent to the next
 * state, and getTracker gives access to the MainTracker singleton.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state2;

import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

/**
 * 1)  handles tracking events
 * 2)  Provides a nextState if applicable
 */
public abstract class TrackingState {

    public abstract TrackingState nextState(TimedEvent event);

    protected MainTracker getTracker() {
        return MainTracker.getInstance();
    }

}
