// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls. A plain ad service: it answers a request with the slots the
// request asks for, one ad each, and plays them on the main loopers clock.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/** Makes the ad contexts of one network. */
public final class AdManager implements IAdManager {
    private static AdManager instance;
    int networkId;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(this);
    }
}
