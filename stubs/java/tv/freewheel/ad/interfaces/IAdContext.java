// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

/** The context of one ad request: its slots, its constants and its event listeners. */
public interface IAdContext {
    IConstants getConstants();

    ISlot getSlotByCustomId(String customId);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(ViewGroup base);

    void setActivityState(int state);

    void setVideoState(int state);

    void loadExtension(String name);

    /** Sends the request; "requestComplete" follows, then the slots are in getTemporalSlots. */
    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    ArrayList<ISlot> getTemporalSlots();

    void dispose();
}
