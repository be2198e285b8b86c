package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;

import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 * The content has completed; a post-roll slot may still follow before the session ends.
 */
public final class PreparingState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case SLOT_STARTED:
                getTracker().handleEvent(event);
                return new AdSlotState();
            case FINISHED:
                getTracker().handleTimedEvent(event);
                return new EndedState();
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            default:
                return null;
        }
    }
}
