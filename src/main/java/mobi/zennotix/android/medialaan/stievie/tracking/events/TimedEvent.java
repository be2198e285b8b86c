/*
 * Base for tracking events that carry a time in milliseconds, readable raw or as whole seconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events;

public abstract class TimedEvent {

    protected long timeMillis;

    public TimedEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public final long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Truncates toward zero, e.g. 2999 ms gives 2.
     */
    public final int getSeconds() {
        return (int) (timeMillis / 1000L);
    }
}
