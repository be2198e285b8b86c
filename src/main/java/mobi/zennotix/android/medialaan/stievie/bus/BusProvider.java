package mobi.zennotix.android.medialaan.stievie.bus;

/**
 * Provider that returns a bus.
 */

public final class BusProvider {

    private static com.b.a.b_2 bus;

    /**
     * Lazily creates the single shared MainThreadBus. It is synchronized so that only one is ever
     * created.
     */
    public synchronized static com.b.a.b_2 getBus() {
        if (bus == null) {
            bus = new MainThreadBus();
        }

        return bus;
    }

}
