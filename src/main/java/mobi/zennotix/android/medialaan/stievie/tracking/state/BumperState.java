/*
 * Waits for the bumper to finish. A stop ends the session through the tracker, a completed bumper
 * leads to AdSlotState, and every other event type yields null.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 */
public final class BumperState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case BUMPER_COMPLETED: {
                MainTracker tracker = getTracker();
                // On completion only logging happens, and unlike AdState no tracker flag is
                // changed before moving on to AdSlotState.
                Logger.verbose("MainTracker", "bumperCompleted");
                // listeners get no callback for a completed bumper
                for (Object listener : tracker.listeners) {
                }
                return new AdSlotState();
            }
            default:
                return null;
        }
    }
}
