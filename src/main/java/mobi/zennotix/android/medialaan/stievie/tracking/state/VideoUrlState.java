/*
 * Waits between initialisation and playback for the video URL. An initialisation error still moves
 * to IgnoredState here, and a stop ends the session. A retrieved URL only logs and moves to
 * SlotState without any tracker or listener call, and other event types yield null.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state;

import static mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent.EventType.*;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 */
public final class VideoUrlState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case INIT_ERROR:
                return new IgnoredState();
            case STOP:
                getTracker().notifyStop(event);
                return new EndedState();
            case VIDEO_URL_RETRIEVED:
                Logger.verbose("MainTracker", "video url retrieved");
                return new SlotState();
            default:
                return null;
        }
    }
}
