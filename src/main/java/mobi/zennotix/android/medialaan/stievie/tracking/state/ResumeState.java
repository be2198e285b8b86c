/*
 * Handles player events while playback is paused. Seeks are reported to the tracker and keep this
 * instance. A second PLAY_PAUSE counts as a resume and returns to PlayingState, a slot start jumps
 * to AdSlotState, a stop ends the session, and other types yield null.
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
public final class ResumeState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case SEEK_STARTED:
                getTracker().notifySeekStarted(event);
                return this;
            case SEEK_STOPPED:
                getTracker().notifySeekStopped(event);
                return this;
            case SLOT_STARTED:
                // Unlike PlayingState and SlotState, no tracker call is made for this slot start,
                // so only the state changes.
                return new AdSlotState();
            case PLAY_PAUSE: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "resume");
                for (TrackingListener listener : tracker.listeners) {
                    listener.onResume(event);
                }
                return new PlayingState();
            }
            default:
                return null;
        }
    }
}
