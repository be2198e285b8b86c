/*
 * Base of the playback states. nextState accepts any TimedEvent but forwards only PlayerEvents to
 * handlePlayerEvent, which each subclass implements as a switch on the event type that returns the
 * next state.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;

/**
 * State represents the state of the current video
 */
public abstract class PlaybackState extends TrackingState {

    public abstract PlaybackState handlePlayerEvent(PlayerEvent event);

    @Override
    public final TrackingState nextState(TimedEvent event) {
        // A null or non-player event fails the instanceof test and yields null without reaching
        // the subclass.
        if (event instanceof PlayerEvent) {
            return handlePlayerEvent((PlayerEvent) event);
        }
        return null;
    }

    @Override
    public final MainTracker getTracker() {
        return MainTracker.getInstance();
    }
}
