// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

/** An event of the ad context: its type and its data, keyed by the IConstants names. */
public interface IEvent {
    String getType();

    HashMap<String, Object> getData();
}
