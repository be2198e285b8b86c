/*
 * Handles player events while the main video is playing. Progress and seek events notify the
 * tracker or listeners and keep this same instance. A pause moves to ResumeState, a new slot to
 * AdSlotState, completion to PreparingState and a stop to EndedState, while other types yield
 * null.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ViewedPercentageEvent;

/**
 * State represents the state of the current video
 */
public final class PlayingState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case VIEWED_PERCENTAGE: {
                MainTracker tracker = getTracker();
                // A VIEWED_PERCENTAGE event of another class is skipped without any callback yet
                // still keeps this state, so listeners only see events that carry a percentage
                // field.
                if (event instanceof ViewedPercentageEvent) {
                    ViewedPercentageEvent viewedEvent = (ViewedPercentageEvent) event;
                    Logger.verbose("MainTracker", "viewed " + viewedEvent.percentage + "%");
                    for (TrackingListener listener : tracker.listeners) {
                        listener.onViewedPercentage(viewedEvent);
                    }
                }
                return this;
            }
            case PLAY_PAUSE: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "pause");
                for (TrackingListener listener : tracker.listeners) {
                    listener.onPause(event);
                }
                // Pausing is tracked by state: the next PLAY_PAUSE is handled in ResumeState and
                // is reported there as a resume.
                return new ResumeState();
            }
            case SLOT_STARTED:
                // The tracker handles the slot start here, whereas ResumeState enters AdSlotState
                // on the same event without this call.
                getTracker().handleEvent(event);
                return new AdSlotState();
            case VIDEO_COMPLETED: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "completed");
                for (TrackingListener listener : tracker.listeners) {
                    listener.onVideoCompleted(event);
                }
                // Completion leads to PreparingState, not EndedState, and listeners are told
                // through onVideoCompleted before the switch.
                return new PreparingState();
            }
            case SEEK_STARTED:
                getTracker().notifySeekStarted(event);
                return this;
            case SEEK_STOPPED:
                getTracker().notifySeekStopped(event);
                return this;
            default:
                return null;
        }
    }
}
