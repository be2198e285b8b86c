/*
 * Process-wide lazily created singleton that takes each TimedEvent from an Otto @Subscribe method
 * and passes it to every registered state machine in registration order.
 */
package mobi.zennotix.android.medialaan.stievie.tracking2;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

public final class EventDispatcher2 {

    private static EventDispatcher2 instance;

    private final List<StateMachine> machines = new ArrayList<>();

    public static synchronized EventDispatcher2 getInstance() {
        if (instance == null) {
            instance = new EventDispatcher2();
        }
        return instance;
    }

    /**
     * Otto also routes TimedEvent subclasses here; each machine decides which events it ignores.
     */
    @Subscribe
    public final void onEvent(TimedEvent event) {
        for (StateMachine machine : machines) {
            machine.transition(event);
        }
    }

    private EventDispatcher2() {
    }

    public final void register(StateMachine machine) {
        // Registering the same machine twice is ignored, so it never receives an event twice.
        if (!machines.contains(machine)) {
            machines.add(machine);
        }
    }
}
