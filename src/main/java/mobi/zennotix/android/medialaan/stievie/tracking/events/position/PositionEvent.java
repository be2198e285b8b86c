/*
 * Non-final timed event for positions; unlike PlayerEvent it has no type code.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.position;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

public class PositionEvent extends TimedEvent {

    public PositionEvent(long timeMillis) {
        super(timeMillis);
    }
}
