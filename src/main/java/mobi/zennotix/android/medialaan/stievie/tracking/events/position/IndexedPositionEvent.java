/*
 * Position event that also carries an integer index alongside its time.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.position;

public final class IndexedPositionEvent extends PositionEvent {

    public final int index;

    public IndexedPositionEvent(long timeMillis, int index) {
        super(timeMillis);
        this.index = index;
    }
}
