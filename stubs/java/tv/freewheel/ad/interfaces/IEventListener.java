// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

/** Receives the events it was added for. */
public interface IEventListener {
    void run(IEvent event);
}
