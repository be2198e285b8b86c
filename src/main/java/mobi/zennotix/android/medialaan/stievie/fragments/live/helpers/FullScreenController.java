/*
 * Switches a view into and out of full screen; setFullScreen passes a mode flag that
 * implementations may use or ignore.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live.helpers;

public interface FullScreenController {

    void enterFullScreen();
    void setFullScreen(boolean fullScreen);

    void exitFullScreen();
}
