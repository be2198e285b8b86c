/*
 * Starting state of a playback session, which waits for the player to initialise. An
 * initialisation error hands the session to IgnoredState. A successful INITIALIZE tells every
 * listener through onPlay and moves on to VideoUrlState, and any other type yields null.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 */
public final class PlayState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case INIT_ERROR:
                return new IgnoredState();
            case INITIALIZE: {
                MainTracker tracker = getTracker();
                Logger.verbose("MainTracker", "play");
                // The cast throws ClassCastException if the tracker's currentVideo is not a
                // TrackableVideoObject, and getOrigin throws NullPointerException if it is null,
                // both before any listener is called.
                Logger.verbose("MainTracker", ((TrackableVideoObject) tracker.currentVideo).getOrigin());
                for (TrackingListener listener : tracker.listeners) {
                    listener.onPlay(event);
                }
                return new VideoUrlState();
            }
            default:
                return null;
        }
    }
}
