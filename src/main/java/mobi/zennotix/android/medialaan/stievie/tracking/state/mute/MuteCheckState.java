/*
 * Picks the first mute state from the index of a position event. Zero or below gives UnmutedState
 * and anything above, say 3, gives MutedState, with no listener told.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state.mute;

import mobi.zennotix.android.medialaan.stievie.tracking.events.position.IndexedPositionEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;

public final class MuteCheckState extends MuteState {

    @Override
    public final TrackingState handleEvent(IndexedPositionEvent event) {
        if (event.index <= 0) {
            return new UnmutedState();
        } else {
            return new MutedState();
        }
    }
}
