/*
 * Handles position events in the muted state. An index of zero or below logs "muted", calls
 * onMuted on every listener and then moves to UnmutedState, while a positive index returns a fresh
 * MutedState with no callback.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state.mute;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.position.IndexedPositionEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;

public final class MutedState extends MuteState {

    @Override
    public final TrackingState handleEvent(final IndexedPositionEvent event) {
        if (event.index <= 0) {
            MainTracker tracker = getTracker();
            Logger.verbose("MainTracker", "muted");
            for (TrackingListener listener : tracker.listeners) {
                listener.onMuted();
            }
            return new UnmutedState();
        } else {
            // A fresh instance is returned instead of this, although the class holds no fields.
            return new MutedState();
        }
    }
}
