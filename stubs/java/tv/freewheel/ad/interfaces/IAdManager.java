// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

/** Makes the ad contexts of one network. */
public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
