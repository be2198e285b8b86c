package mobi.zennotix.android.medialaan.stievie.tracking.state;

import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 * The streaming session has ended; MainStateMachine starts a new one from PlayState.
 */
public final class EndedState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        // Nothing follows the end of a session.
        return null;
    }
}
