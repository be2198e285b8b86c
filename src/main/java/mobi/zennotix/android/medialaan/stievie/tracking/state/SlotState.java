/*
 * Follows VideoUrlState. PLAY notifies the tracker and leads to PlayingState, and SLOT_STARTED
 * passes the event to the tracker and leads to AdSlotState. A stop notifies the tracker and ends
 * in EndedState, and any other type yields null.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 */
public final class SlotState extends PlaybackState {
    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case PLAY:
                getTracker().notifyPlaying();
                return new PlayingState();
            case SLOT_STARTED:
                getTracker().handleEvent(event);
                return new AdSlotState();
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            default:
                return null;
        }
    }
}
