/*
 * Handles player events while an ad plays inside a slot. A stop ends the session through the
 * tracker. A click is reported to every listener without leaving this state. A completed ad clears
 * the tracker's adPlaying flag and returns to AdSlotState, and any other event type yields null.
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
public final class AdState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case AD_CLICKED: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "adClicked");
                for (TrackingListener listener : tracker.listeners) {
                    listener.onAdClicked();
                }
                return this;
            }
            case AD_COMPLETED: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "adCompleted");
                // The flag is cleared before the listeners run, so an onAdCompleted handler that
                // reads adPlaying already sees false.
                tracker.adPlaying = false;
                for (TrackingListener listener : tracker.listeners) {
                    listener.onAdCompleted();
                }
                return new AdSlotState();
            }
            default:
                return null;
        }
    }
}
