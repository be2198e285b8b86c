// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

import java.util.ArrayList;

/** A slot of the ad schedule: its ads and the view it plays in. */
public interface ISlot {
    ArrayList<IAdInstance> getAdInstances();

    ViewGroup getBase();

    /** 1 preroll, 2 midroll, 3 postroll. */
    int getTimePositionClass();

    /** Position in the content, in seconds. */
    double getTimePosition();

    /** Total duration of the slot's ads, in seconds. */
    double getTotalDuration();

    /** Seconds played of the slot. */
    double getPlayheadTime();

    void setParameter(String name, Object value);

    void play();

    void pause();

    void resume();
}
