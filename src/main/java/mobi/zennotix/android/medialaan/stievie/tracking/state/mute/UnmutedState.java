/*
 * Handles position events in the unmuted state. A positive index, for example 2, logs "unmuted",
 * calls onUnmuted on every listener and moves to MutedState. An index of zero or below returns a
 * fresh UnmutedState with no callback.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state.mute;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.position.IndexedPositionEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;

public final class UnmutedState extends MuteState {

    @Override
    public final TrackingState handleEvent(final IndexedPositionEvent event) {
        if (event.index <= 0) {
            return new UnmutedState();
        } else {
            MainTracker tracker = getTracker();
            Logger.verbose("MainTracker", "unmuted");
            for (TrackingListener listener : tracker.listeners) {
                listener.onUnmuted();
            }
            return new MutedState();
        }
    }
}
