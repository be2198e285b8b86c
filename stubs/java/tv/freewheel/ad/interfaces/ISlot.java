// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

import java.util.ArrayList;

/** A slot of the ad schedule: its ads and the view it plays in. */
public interface ISlot {
    ArrayList<IAdInstance> getAdInstances();

    ViewGroup getBase();
}
