// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.extension;

import tv.freewheel.ad.interfaces.IAdContext;

/** An add-on that the ad context starts with itself and stops again. */
public interface IExtension {
    void init(IAdContext adContext);

    void stop();
}
