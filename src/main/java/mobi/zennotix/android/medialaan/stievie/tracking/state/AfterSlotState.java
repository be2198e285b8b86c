/*
 * Handles player events once an ad slot is over and the main video has not yet been reported as
 * playing again. FINISHED and STOP both lead to EndedState, but through different tracker calls.
 * RESUME_AFTER_SLOT and PLAY both lead to PlayingState, a further SLOT_STARTED goes back to
 * AdSlotState, and unlisted types yield null.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 */
public final class AfterSlotState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case FINISHED:
                getTracker().handleTimedEvent(event);
                return new EndedState();
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case RESUME_AFTER_SLOT: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "resumeAfterSlot");
                for (TrackingListener listener : tracker.listeners) {
                    // Each listener receives the original event, and the move to PlayingState
                    // happens only after all of them return.
                    listener.onResumeAfterSlot(event);
                }
                return new PlayingState();
            }
            case PLAY:
                getTracker().notifyPlaying();
                return new PlayingState();
            case SLOT_STARTED:
                getTracker().handleEvent(event);
                return new AdSlotState();
            default:
                return null;
        }
    }
}
