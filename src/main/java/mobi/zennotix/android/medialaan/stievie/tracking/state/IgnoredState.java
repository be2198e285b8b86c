package mobi.zennotix.android.medialaan.stievie.tracking.state;

import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;

/**
 * State represents the state of the current video
 * It ignores the current streaming session
 */
public final class IgnoredState extends PlaybackState {

    @Override
    public final PlaybackState handlePlayerEvent(PlayerEvent event) {
        // Every event, stop included, yields null, and nothing is notified.
        return null;
    }
}
