/*
 * Returns one lazily created MainThreadBus; the synchronized getter stops concurrent first calls
 * from creating two.
 */
package mobi.zennotix.android.medialaan.stievie.bus;

/**
 * Provider that returns a bus.
 */

public final class BusProvider {

    private static com.squareup.otto.Bus bus;

    public synchronized static com.squareup.otto.Bus getBus() {
        if (bus == null) {
            bus = new MainThreadBus();
        }

        return bus;
    }

}
