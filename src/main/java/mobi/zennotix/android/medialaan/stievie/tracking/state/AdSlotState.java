package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;

import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 * An ad slot is running: its bumpers and ads play one after the other until the slot completes.
 */
public final class AdSlotState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case AD_STARTED:
                getTracker().handleEvent(event);
                return new AdState();
            case BUMPER_STARTED:
                getTracker().handleEvent(event);
                return new BumperState();
            case SLOT_COMPLETED:
                getTracker().handleEvent(event);
                return new AfterSlotState();
            default:
                return null;
        }
    }
}
