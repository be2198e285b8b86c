/*
 * Base for player events with one double payload; time stays zero unless a subclass sets
 * timeMillis.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public abstract class DoubleValueEvent extends PlayerEvent {

    public final double value;

    public DoubleValueEvent(double value) {
        super();
        this.value = value;
    }
}
