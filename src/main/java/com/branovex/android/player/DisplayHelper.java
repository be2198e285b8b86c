/*
 * Tracks where video is routed and which displays are attached. MediaRouteCallback handles media
 * router selection and change events by building a PlaybackRouteState from the selected route and
 * the displays that DisplayManagerCompat reports. filterDisplays first drops displays with a zero
 * size. The controller is told only when the new state differs from the previous one, and that
 * previous state is kept inside the callback instance.
 */
package com.branovex.android.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import androidx.core.hardware.display.DisplayManagerCompat;

import com.branovex.logging.Logger;

import java.util.ArrayList;
import java.util.List;

final class DisplayHelper {

    /**
     * Keeps only displays with a nonzero width and height, in input order. It uses the real size
     * on API 17 and later and the rect size before that.
     */
    static List filterDisplays(Display[] displays) {
        List result = new ArrayList();
        Point displaySize = new Point();
        Rect displayRect = new Rect();
        for (Display display : displays) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(displaySize);
                if (displaySize.x == 0 || displaySize.y == 0) {
                    Logger.info("DisplayHelper", "Exclude Display '" + display.getName() + "' from check cause the real display size is reported as 0x0");
                    continue;
                }
            } else {
                display.getRectSize(displayRect);
                if (displayRect.width() == 0 || displayRect.height() == 0) {
                    Logger.info("DisplayHelper", "Exclude Display from check cause the display rect size is reported as " + displayRect);
                    continue;
                }
            }
            result.add(display);
        }
        return result;
    }


    /**
     * Media router callback
     */
    static final class MediaRouteCallback extends MediaRouter.SimpleCallback {

        private final Context context;
        private final PlayerController listener;
        private PlaybackRouteState lastRouteState;

        public MediaRouteCallback(Context context, PlayerController listener) {
            this.context = context;
            this.listener = listener;
            this.lastRouteState = null;
        }

        /**
         * A null routeInfo makes the method look up the selected route from the system media
         * router. If that is also null, the state reports no remote playback, no flag, one display
         * and no presentation displays.
         */
        final void updateRouteState(MediaRouter.RouteInfo routeInfo) {
            if (routeInfo == null) {
                MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
                // User, remote display, live video and live audio routes
                routeInfo = router.getSelectedRoute(8388615);
            }
            PlaybackRouteState routeChange = null;
            // Disconnected
            if (routeInfo == null) {
                routeChange = new PlaybackRouteState(false, false, 1, 0);
            } else {
                DisplayManagerCompat displayCompat = DisplayManagerCompat.getInstance(context);
                List displays = filterDisplays(displayCompat.getDisplays());
                List presentationDisplays = filterDisplays(
                        displayCompat.getDisplays(DisplayManagerCompat.DISPLAY_CATEGORY_PRESENTATION));
                // Remote playback is detected by a bit test on the route's playback type, so other
                // bits in that value do not affect it.
                boolean isRemotePlayback = (routeInfo.getPlaybackType() & MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE) != 0;
                // Set only when every display is secure and supports protected buffers
                boolean hasExternalDisplay = false;
                // Before API 17 the flag stays false, since Display.getFlags is unavailable there.
                // From API 17 on, an empty display list leaves it true, because the loop never
                // runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    hasExternalDisplay = true;
                    for (Object item : displays) {
                        Display display = (Display) item;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            int flags = display.getFlags();
                            if ((flags & Display.FLAG_SECURE) == 0 || (flags & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) == 0) {
                                hasExternalDisplay = false;
                                break;
                            }
                        }
                    }

                }
                routeChange = new PlaybackRouteState(isRemotePlayback, hasExternalDisplay, displays.size(), presentationDisplays.size());
            }

            // Only a state that differs by equals from the previous one is delivered, so repeated
            // router callbacks with no real change don't reach the controller. The first state is
            // always delivered.
            if (lastRouteState == null || !lastRouteState.equals(routeChange)) {

                if (listener != null) {
                    listener.onRouteStateChanged(routeChange);
                }
            }
            // The state is stored even when there is no listener, so the next comparison is made
            // against the latest state.
            lastRouteState = routeChange;
        }

        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            updateRouteState(info);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            // The changed route need not be the selected one, so the selected route is re-read
            // instead of using info.
            updateRouteState(null);
        }

    }
}
