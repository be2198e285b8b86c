// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

import java.util.ArrayList;

/** One ad placed in a slot. */
public interface IAdInstance {
    int getAdId();

    /** Duration in seconds. */
    double getDuration();

    Object getParameter(String name);

    /** The URLs called for an event of the given name and type (e.g. "defaultClick", "CLICK"). */
    ArrayList<String> getEventCallbackURLs(String eventName, String eventType);

    ICreativeRendition getActiveCreativeRendition();
}
